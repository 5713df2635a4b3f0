package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** J1 start and J12 Exit. */
public class StartTest {

    @Test
    public void startShowsTheMenuAndExitLeavesIt() throws Exception {
        Phone.start();
        assertEquals(Arrays.asList("Inbox", "Saved", "Outbox", "Contacts", "Sent", "Settings", "About"),
                Phone.rows(Phone.current()));
        Phone.press("Exit");
        Phone.waitFor("Launcher");
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof x.MMail);
    }
}
