package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class StartTest {

    @Test
    public void startShowsTheMenuInEnglish() throws Exception {
        Phone.start();
        assertEquals(Arrays.asList("Inbox", "Saved", "Outbox", "Contacts", "Sent", "Settings", "About"),
                Phone.rows(Phone.current()));
    }
}
