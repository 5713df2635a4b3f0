/*
 * Checks mail, page by page, reads a message chunk by chunk, pages through an attachment and fails
 * a connection, all against a mail folder built in startUp. That folder holds twelve notes for
 * ann, one long message with an attachment for cy, and nothing for the account Empty. Each test
 * opens an account through checkMail, which presses Check mail and leaves waiting for the result
 * to the caller.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/** J3 Check mail, J4 read a message, J5 attachments, against the stand-in on a mail folder made here. */
public class InboxTest {

    /**
     * Builds n copies of c, e.g. text('a', 3) gives aaa; used for bodies sized in chunks.
     */
    static String text(char c, int n) {
        char[] a = new char[n];
        Arrays.fill(a, c);
        return new String(a);
    }

    /**
     * Writes one message file as header lines, a blank line and the text, creating the box folder
     * first if needed.
     */
    static void mail(File box, String name, String head, String text) throws Exception {
        box.mkdirs();
        Files.write(new File(box, name).toPath(), (head + "\n\n" + text).getBytes());
    }

    @BeforeClass
    public static void startUp() throws Exception {
        File mail = Files.createTempDirectory("mail").toFile();
        // Each note's day is 10 + i, so Note 12 is the newest and heads the list.
        for (int i = 1; i <= 12; i++) {
            mail(new File(mail, "ann"), "m" + i + ".msg", "From: bob@x.example\nTo: ann@x.example\nSubject: Note " + i
                    + "\nDate: 2026-11-" + (10 + i) + "T10:00:00Z", "Text " + i);
        }
        // a text of two full chunks and a bit, and an attachment of a chunk and a bit (default chunk: 2000)
        mail(new File(mail, "cy"), "long.msg", "From: bob@x.example\nTo: cy@x.example\nCc: dan@x.example\nSubject: Long"
                + "\nDate: 2026-12-01T10:00:00Z\nAttachment: notes.txt", text('a', 2000) + text('b', 2000) + "end");
        // The attachment file sits beside the message, named as in its Attachment header: 2000 n's
        // and then tail, 2004 characters.
        Files.write(new File(mail, "cy/notes.txt").toPath(), (text('n', 2000) + "tail").getBytes());
        Phone.gateway(mail);
        Phone.start();
        Phone.addAccount("Ann", "ann@x.example", "imap.x.example", "secret", "ann", "smtp.x.example");
        Phone.addAccount("Cy", "cy@x.example", "imap.x.example", "secret", "cy", "smtp.x.example");
        // The user name picks the folder: ann and cy match folders made above, and nobody matches
        // none.
        Phone.addAccount("Empty", "e@x.example", "imap.x.example", "secret", "nobody", "smtp.x.example");
    }

    static void checkMail(String account) throws Exception {
        Phone.home();
        Phone.select("Inbox");
        Phone.waitFor("Inbox");
        Phone.select(account);
        Phone.waitFor(account);
        Phone.press("Check mail");
    }

    @Test
    public void checkMailListsAPageAndMovesBetweenPages() throws Exception {
        checkMail("Ann");
        Phone.waitFor("Ann");
        // Ten per page, newest first, so the second page holds the remaining two notes.
        assertEquals(Arrays.asList("Note 12", "Note 11", "Note 10", "Note 9", "Note 8", "Note 7", "Note 6", "Note 5",
                "Note 4", "Note 3"), Phone.rows(Phone.current()));
        Phone.press("Next 10");
        Phone.waitFor("Ann");
        assertEquals(Arrays.asList("Note 2", "Note 1"), Phone.rows(Phone.current()));
        Phone.press("Previous 10");
        Phone.waitFor("Ann");
        assertEquals("Note 12", Phone.rows(Phone.current()).elementAt(0));
    }

    @Test
    public void anEmptyMailboxSaysNoMessagesAndAboutThenShowsTheLicenceExpired() throws Exception {
        checkMail("Empty");
        Phone.waitFor("No messages");
        Phone.home();
        Phone.select("About");
        Phone.waitFor("About");
        // Row 1 is the ID, blank here, and row 2 reports the licence as expired after the check.
        assertEquals("ID:   ", Phone.rows(Phone.current()).elementAt(1));
        assertEquals("Licence valid for: expired", Phone.rows(Phone.current()).elementAt(2));
    }

    @Test
    public void aMessageIsReadChunkByChunk() throws Exception {
        checkMail("Cy");
        Phone.waitFor("Cy");
        Phone.select("Long");
        Phone.waitFor("Cy");
        String head = Phone.text();
        // The first screen holds only the header, with the date written with dots, and the size in
        // kB.
        assertTrue(head, head.contains("2026.12.01") && head.contains("From: bob@x.example") && head.contains("To: cy@x.example")
                && head.contains("Cc: dan@x.example") && head.contains("Subject: Long") && head.contains(" kB]"));
        Phone.press("Download more");
        Phone.waitFor("Cy");
        assertTrue(Phone.text().contains("Attachments: yes"));
        // First chunk: 2000 a's and the attachment flag. Two more presses fetch the 2000 b's and
        // the 3-character end, after which the command must be gone.
        assertTrue(Phone.text().contains(text('a', 2000) + "\n"));
        Phone.press("Download more");
        Phone.waitFor("Cy");
        Phone.press("Download more");
        Phone.waitFor("Cy");
        assertTrue(Phone.text().contains(text('a', 2000) + text('b', 2000) + "end"));
        // press throws AssertionError when no command has the label, so reaching the throw means
        // Download more was still offered.
        try {
            Phone.press("Download more");
            throw new IllegalStateException("Download more is offered with nothing left");
        } catch (AssertionError expected) {
        }
    }

    @Test
    public void anAttachmentIsListedAndReadPageByPage() throws Exception {
        checkMail("Cy");
        Phone.waitFor("Cy");
        Phone.select("Long");
        Phone.waitFor("Cy");
        Phone.press("Download more");
        Phone.waitFor("Cy");
        Phone.press("Attachments");
        Phone.waitFor("Attachments");
        // notes.txt holds 2004 characters and is listed as 1 kB.
        assertEquals(Arrays.asList("notes.txt - 1 kB"), Phone.rows(Phone.current()));
        Phone.select("notes.txt - 1 kB");
        Phone.waitFor("notes.txt");
        // Each page holds one 2000-character chunk: 2000 n's, then the 4-character tail.
        assertEquals(Arrays.asList(text('n', 2000)), Phone.rows(Phone.current()));
        Phone.press("Next");
        Phone.waitFor("notes.txt");
        assertEquals(Arrays.asList("tail"), Phone.rows(Phone.current()));
        Phone.press("Previous");
        Phone.waitFor("notes.txt");
        assertEquals(Arrays.asList(text('n', 2000)), Phone.rows(Phone.current()));
    }

    @Test
    public void anUnreachableServiceEndsInConnectionFailed() throws Exception {
        // Binding port 0 and closing the socket yields a port with nothing listening on it, so the
        // proxied requests fail.
        String port = System.getProperty("http.proxyPort");
        try (java.net.ServerSocket s = new java.net.ServerSocket(0)) {
            System.setProperty("http.proxyPort", "" + s.getLocalPort());
        }
        try {
            checkMail("Ann");
            Phone.waitFor("Connection failed");
        } finally {
            // The old port is restored so later tests reach the service again.
            System.setProperty("http.proxyPort", port);
        }
    }
}
