/*
 * Writes, sends, keeps and forwards messages through the composer of one account, Me, and checks
 * the result on screen and as files the mail service writes into per-address folders under a
 * temporary directory. startUp seeds one received message, starts the service on that folder and
 * the program, then adds the account. The tests run in name order and build on each other: f_
 * counts the copy kept in b_, and h_ relies on d_ leaving the outbox empty.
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

/** J7 Compose and send, J8 Sent, against the stand-in. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ComposeTest {

    /**
     * Root mail folder given to the service; files and g_ read its per-address subfolders to see
     * what was delivered.
     */
    static File mail;

    @BeforeClass
    public static void startUp() throws Exception {
        mail = Files.createTempDirectory("mail").toFile();
        InboxTest.mail(new File(mail, "me@x.example"), "hi.msg", "From: bob@x.example\nTo: me@x.example\nSubject: Hi"
                + "\nDate: 2026-12-01T10:00:00Z", "How are you?");
        Phone.gateway(mail);
        Phone.start();
        Phone.addAccount("Me", "me@x.example", "imap.x.example", "secret", "me@x.example", "smtp.x.example");
    }

    /**
     * Goes through outbox so the composer opened belongs to account Me and carries its name as
     * title.
     */
    static void compose() throws Exception {
        outbox();
        Phone.select("New message");
        Phone.waitFor("Me");
    }

    /** Opens a row of the composer and types into the box it shows, then chooses the command. */
    static void fill(String row, String value, String command) throws Exception {
        Phone.select(row);
        // The null label relies on the row having opened a text box; on a form, Phone.type would
        // call equals on the null label.
        Phone.type(null, value);
        Phone.press(command);
    }

    static int files(String box) {
        String[] names = new File(mail, box).list();
        // File.list returns null when the folder does not exist, as before any delivery to that
        // address, so that case counts as 0.
        return names == null ? 0 : names.length;
    }

    @Test
    public void a_aMessageIsWrittenAndSent() throws Exception {
        compose();
        fill("To", "cy@x.example", "OK");
        // The same address is entered twice; the expected rows below hold it once.
        fill("To", "cy@x.example", "OK");
        fill("Cc", "dan@x.example", "OK");
        fill("Bcc", "eve@x.example", "OK");
        // Opening an address row edits it in place: dan becomes dave, and Delete on the eve row
        // removes the only Bcc address, leaving Bcc bare.
        fill("dan@x.example", "dave@x.example", "OK");
        fill("eve@x.example", "eve@x.example", "Delete");
        fill("Subject", "Hello", "OK");
        fill("Text", "Body text", "OK");
        assertEquals(Arrays.asList("To", "cy@x.example", "Cc", "dave@x.example", "Bcc", "Subject", "Hello", "Text", "Body text"),
                Phone.rows(Phone.current()));
        Phone.press("Send");
        Phone.waitFor("Message sent");
        assertEquals(1, files("cy@x.example"));
        assertEquals(1, files("dave@x.example"));
    }

    @Test
    public void b_addressesComeFromAndGoToContactsAndACopyIsKeptInSent() throws Exception {
        Phone.home();
        Phone.select("Contacts");
        Phone.waitFor("Contacts");
        ContactsTest.newContact("Zoe", "zoe@x.example");
        compose();
        Phone.select("To");
        // Contacts is chosen from the To editor, and picking Zoe returns to the composer with her
        // address filled in.
        Phone.press("Contacts");
        Phone.waitFor("Contacts");
        Phone.select("Zoe");
        Phone.waitFor("Me");
        // Add to contacts on the Cc editor keeps the address and opens a contact form for it,
        // whose Save returns to the composer.
        fill("Cc", "new@x.example", "Add to contacts");
        Phone.waitFor("Contact");
        Phone.type("Name", "Newbie");
        Phone.press("Save");
        Phone.waitFor("Me");
        fill("Subject", "Kept", "OK");
        assertEquals(Arrays.asList("To", "zoe@x.example", "Cc", "new@x.example", "Bcc", "Subject", "Kept", "Text"),
                Phone.rows(Phone.current()));
        Phone.press("Send and keep a copy");
        Phone.waitFor("Message sent");
        assertEquals(1, files("new@x.example"));
        Phone.home();
        Phone.select("Contacts");
        assertEquals(Arrays.asList("Zoe", "Newbie"), Phone.rows(Phone.waitFor("Contacts")));

        Phone.home();
        Phone.select("Sent");
        Phone.waitFor("Sent");
        Phone.select("Me (1)");
        Phone.waitFor("Me");
        Phone.select("Kept");
        Phone.waitFor("Me");
        // The copy in Sent shows the recipients as header lines; Phone.text joins the screen's
        // rows with newlines.
        assertTrue(Phone.text(), Phone.text().contains("To: zoe@x.example\n") && Phone.text().contains("Cc: new@x.example\n"));
        Phone.press("Forward");
        // Forward drops every recipient, keeps the subject unprefixed and puts the separator above
        // the empty body.
        assertEquals(Arrays.asList("To", "Cc", "Bcc", "Subject", "Kept", "Text", "\n------\n"), Phone.rows(Phone.waitFor("Me")));
    }

    static java.util.Vector outbox() throws Exception {
        Phone.home();
        Phone.select("Outbox");
        Phone.waitFor("Outbox");
        // Rebuilds the row label from the count in the first row: for Me (3), replaceAll strips
        // every non-digit to 3, and Me (3) is selected. This needs Me to be the first row and its
        // name to hold no digit.
        Phone.select("Me (" + Phone.rows(Phone.current()).elementAt(0).toString().replaceAll("\\D", "") + ")");
        return Phone.rows(Phone.waitFor("Me"));
    }

    @Test
    public void c_aDraftParkedInTheOutboxIsLoadedBackAndSent() throws Exception {
        compose();
        fill("To", "me@x.example", "OK");
        fill("Subject", "Draft", "OK");
        fill("Text", "Later", "OK");
        Phone.press("Save to Outbox");
        assertEquals(Arrays.asList("New message", "Draft"), Phone.rows(Phone.waitFor("Me")));
        Phone.select("Draft");
        assertEquals(Arrays.asList("To", "me@x.example", "Cc", "Bcc", "Subject", "Draft", "Text", "Later"),
                Phone.rows(Phone.waitFor("Me")));
        Phone.press("Send");
        Phone.waitFor("Message sent");
        assertEquals(Arrays.asList("New message"), outbox());
        // The draft was addressed to the account itself, so checking mail lists it above the
        // seeded Hi.
        InboxTest.checkMail("Me");
        assertEquals(Arrays.asList("Draft", "Hi"), Phone.rows(Phone.waitFor("Me")));
    }

    @Test
    public void d_aMessageWithNoRecipientFailsAndStaysInTheOutboxUntilDeleted() throws Exception {
        compose();
        fill("Subject", "Nobody", "OK");
        Phone.press("Send");
        Phone.waitFor("Sending failed, the message is kept in Outbox");
        // The failed draft stays listed; Back from the reopened draft keeps it, and only Delete
        // removes it.
        assertEquals(Arrays.asList("New message", "Nobody"), outbox());
        Phone.select("Nobody");
        Phone.waitFor("Me");
        Phone.press("Back");
        assertEquals(Arrays.asList("New message", "Nobody"), Phone.rows(Phone.waitFor("Me")));
        Phone.select("Nobody");
        Phone.waitFor("Me");
        Phone.press("Delete");
        assertEquals(Arrays.asList("New message"), Phone.rows(Phone.waitFor("Me")));
    }

    @Test
    public void e_replyAndForwardQuoteAReceivedMessage() throws Exception {
        InboxTest.checkMail("Me");
        Phone.waitFor("Me");
        Phone.select("Hi");
        Phone.waitFor("Me");
        // Download more fetches the body, which the reply and the forward below both quote.
        Phone.press("Download more");
        Phone.waitFor("Me");
        Phone.press("Reply");
        assertEquals(Arrays.asList("To", "bob@x.example", "Cc", "Bcc", "Subject", "Re: Hi", "Text",
                "\n--- Original message ---\nHow are you?"), Phone.rows(Phone.waitFor("Me")));
        Phone.press("Back");
        Phone.waitFor("Me");
        Phone.select("Hi");
        Phone.waitFor("Me");
        Phone.press("Forward");
        assertEquals(Arrays.asList("To", "Cc", "Bcc", "Subject", "Hi", "Text", "\n------\nHow are you?"),
                Phone.rows(Phone.waitFor("Me")));
    }

    @Test
    public void f_sentMessagesAreDeletedOneOrAll() throws Exception {
        for (String subject : new String[] {"One", "Two", "Three"}) {
            compose();
            fill("To", "cy@x.example", "OK");
            fill("Subject", subject, "OK");
            Phone.press("Send and keep a copy");
            Phone.waitFor("Message sent");
        }
        Phone.home();
        Phone.select("Sent");
        Phone.waitFor("Sent");
        // Four copies: the three just sent plus Kept from b_, newest first.
        Phone.select("Me (4)");
        assertEquals(Arrays.asList("Three", "Two", "One", "Kept"), Phone.rows(Phone.waitFor("Me")));
        Phone.select("Two");
        Phone.waitFor("Me");
        Phone.press("Delete");
        assertEquals(Arrays.asList("Three", "One", "Kept"), Phone.rows(Phone.waitFor("Me")));
        Phone.press("Delete all");
        assertEquals(Arrays.asList("Empty"), Phone.rows(Phone.waitFor("Me")));
    }

    @Test
    public void g_anAddressCorrectedAfterTheTextKeepsTheSubject() throws Exception {
        compose();
        fill("To", "alise@x.example", "OK");
        fill("Subject", "Dinner on Sunday", "OK");
        fill("Text", "Shall we meet at eight?", "OK");
        // The misspelt address row is corrected after the text was written; the file delivered to
        // the corrected address is then read to check its Subject header.
        fill("alise@x.example", "alice@x.example", "OK");
        Phone.press("Send");
        Phone.waitFor("Message sent");
        File[] sent = new File(mail, "alice@x.example").listFiles();
        String delivered = new String(Files.readAllBytes(sent[0].toPath()), "UTF-8");
        assertTrue(delivered, delivered.contains("Subject: Dinner on Sunday\n"));
    }

    @Test
    public void h_deleteInTheOutboxListTakesTheHighlightedDraftAndNothingOnTheOtherRows() throws Exception {
        // Five messages per page with the chunk left at its default, so the outbox shows five
        // drafts and a Next row.
        SettingsTest.saveNumbers("", "5", "2000", "5");
        for (int i = 1; i <= 6; i++) {
            compose();
            fill("Subject", "D" + i, "OK");
            Phone.press("Save to Outbox");
            Phone.waitFor("Me");
        }
        // Row 0 is New message and row 6 is Next; Delete with either highlighted must leave the
        // list as it was, which the next pass and the assertion below check.
        for (int row : new int[] {0, 6}) {
            java.util.Vector rows = outbox();
            assertEquals(Arrays.asList("New message", "D6", "D5", "D4", "D3", "D2", "Next"), rows);
            ((javax.microedition.lcdui.List) Phone.current()).setSelectedIndex(row, true);
            Phone.press("Delete");
        }
        ((javax.microedition.lcdui.List) Phone.current()).setSelectedIndex(5, true);
        Phone.press("Delete");
        assertEquals(Arrays.asList("New message", "D6", "D5", "D4", "D3", "D1"), Phone.rows(Phone.waitFor("Me")));
    }
}
