/*
 * Checks that the MIDlet starts on its English main menu and that Exit leaves it. Both tests share
 * one phone, started once, and run in name order so the menu is checked before Exit closes the
 * MIDlet.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** J1 start and J12 Exit. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {

    @BeforeClass
    public static void startUp() throws Exception {
        Phone.start();
    }

    @Test
    public void a_startShowsTheMenuInEnglish() throws Exception {
        assertEquals(Arrays.asList("Inbox", "Saved", "Outbox", "Contacts", "Sent", "Settings", "About"),
                Phone.rows(Phone.current()));
    }

    @Test
    public void b_exitLeavesTheMidlet() throws Exception {
        Phone.press("Exit");
        // Waits for the launcher so the MIDlet check below runs after the switch has finished.
        Phone.waitFor("Launcher");
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof x.MMail);
    }
}
