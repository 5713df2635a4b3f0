/*
 * Saves messages from account Cy's inbox onto the phone, then checks the Saved lists, offline
 * reading and deletion. The tests run in name order, so b_ finds the Long message saved by a_ next
 * to Short.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** J6 Saved: messages kept on the phone. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SavedTest {

    @BeforeClass
    public static void startUp() throws Exception {
        File mail = Files.createTempDirectory("mail").toFile();
        InboxTest.mail(new File(mail, "cy"), "long.msg", "From: bob@x.example\nTo: cy@x.example\nSubject: Long"
                + "\nDate: 2026-12-01T10:00:00Z", InboxTest.text('a', 2000) + "end");
        InboxTest.mail(new File(mail, "cy"), "short.msg", "From: bob@x.example\nTo: cy@x.example\nSubject: Short"
                + "\nDate: 2026-12-02T10:00:00Z", "Brief");
        Phone.gateway(mail);
        Phone.start();
        Phone.addAccount("Cy", "cy@x.example", "imap.x.example", "secret", "cy", "smtp.x.example");
    }

    /**
     * Opens a message, downloads its first chunk, saves it from the message screen and waits for
     * the confirming alert.
     */
    static void save(String subject) throws Exception {
        InboxTest.checkMail("Cy");
        Phone.waitFor("Cy");
        Phone.select(subject);
        Phone.waitFor("Cy");
        Phone.press("Download more");
        Phone.waitFor("Cy");
        Phone.press("Save");
        Phone.waitFor("Message saved");
    }

    static void saved() throws Exception {
        Phone.home();
        Phone.select("Saved");
        Phone.waitFor("Saved");
    }

    @Test
    public void a_aSavedMessageIsListedReadOfflineAndDownloadedToItsEnd() throws Exception {
        save("Long");
        saved();
        assertEquals(Arrays.asList("Cy (1)"), Phone.rows(Phone.current()));
        Phone.select("Cy (1)");
        Phone.waitFor("Cy");
        assertEquals(Arrays.asList("Long"), Phone.rows(Phone.current()));
        Phone.select("Long");
        Phone.waitFor("Cy");
        // The saved copy holds only the first 2000 characters until Download more is pressed here.
        assertTrue(Phone.text().contains(InboxTest.text('a', 2000) + "\n"));
        Phone.press("Download more");
        Phone.waitFor("Cy");
        Phone.press("Back");
        Phone.waitFor("Cy");
        Phone.select("Long");
        Phone.waitFor("Cy");
        // Reopened after Back, the message shows its whole text ending in end, so the text
        // downloaded while reading is kept with the saved copy.
        assertTrue(Phone.text(), Phone.text().contains(InboxTest.text('a', 2000) + "end"));
    }

    @Test
    public void b_deleteRemovesOneAndDeleteAllTheRest() throws Exception {
        save("Short");
        saved();
        Phone.select("Cy (2)");
        Phone.waitFor("Cy");
        // Short, saved second and dated later, is listed first.
        assertEquals(Arrays.asList("Short", "Long"), Phone.rows(Phone.current()));
        ((javax.microedition.lcdui.List) Phone.current()).setSelectedIndex(1, true);
        Phone.press("Delete");
        assertEquals(Arrays.asList("Short"), Phone.rows(Phone.waitFor("Cy")));
        Phone.press("Delete all");
        assertEquals(Arrays.asList("Empty"), Phone.rows(Phone.waitFor("Cy")));
        saved();
        // The account row stays after Delete all, with a count of 0.
        assertEquals(Arrays.asList("Cy (0)"), Phone.rows(Phone.current()));
    }
}
