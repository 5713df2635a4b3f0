/*
 * Drives the account screens through Phone and checks the Settings account list against each
 * account's rows in the four mailboxes. Both tests share one program started once in startUp.
 * NAME_ASCENDING order matters: a_ expects no account yet, and b_ adds, renames and deletes one,
 * leaving only the New account row again.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** J2 Accounts. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AccountsTest {

    @BeforeClass
    public static void startUp() throws Exception {
        Phone.start();
    }

    /**
     * Opens Settings from the main menu and returns its first item, the choice group whose row 0
     * is New account and whose later rows are accounts.
     */
    static ChoiceGroup accounts() throws Exception {
        Phone.home();
        Phone.select("Settings");
        return (ChoiceGroup) ((Form) Phone.waitFor("Settings")).get(0);
    }

    static Vector rowsOf(ChoiceGroup g) {
        Vector v = new Vector();
        for (int i = 0; i < g.size(); i++) v.addElement(g.getString(i));
        return v;
    }

    /**
     * Opens a mailbox from the main menu and returns the rows of the screen with its title, e.g.
     * [New account] in Inbox while no account exists.
     */
    static Vector mailbox(String name) throws Exception {
        Phone.home();
        Phone.select(name);
        return Phone.rows(Phone.waitFor(name));
    }

    @Test
    public void a_anAccountWithNoNameAddressOrServerIsNotAdded() throws Exception {
        assertEquals(Arrays.asList("New account"), mailbox("Inbox"));
        Phone.select("New account");
        Phone.waitFor("Account");
        Phone.type("Password", "secret");
        Phone.press("Save");
        // Only the password was filled, so the test expects Save to return to Settings with no row
        // added.
        assertEquals(Arrays.asList("New account"), rowsOf((ChoiceGroup) ((Form) Phone.waitFor("Settings")).get(0)));
        assertEquals(Arrays.asList("New account"), mailbox("Sent"));
    }

    @Test
    public void b_anAccountIsAddedEverywhereEditedAndDeleted() throws Exception {
        Phone.addAccount("Work", "me@x.example", "imap.x.example", "pw", "me", "smtp.x.example");
        assertEquals(Arrays.asList("New account", "Work"), rowsOf(accounts()));
        assertEquals(Arrays.asList("Work"), mailbox("Inbox"));
        assertEquals(Arrays.asList("Work (0)"), mailbox("Saved"));
        assertEquals(Arrays.asList("Work (0)"), mailbox("Outbox"));
        assertEquals(Arrays.asList("Work (0)"), mailbox("Sent"));

        ChoiceGroup group = accounts();
        // Selecting a row in code does not call the form's listener, so notifyStateChanged is
        // called to open the chosen account as a user's choice would.
        group.setSelectedIndex(1, true);
        group.notifyStateChanged();
        Phone.waitFor("Account");
        // Phone.rows gives each text field as label:value in form order, the same order addAccount
        // fills them in.
        assertEquals(Arrays.asList("Account name:Work", "E-mail address:me@x.example", "Incoming server:imap.x.example",
                "Password:pw", "User name:me", "Outgoing server:smtp.x.example"), Phone.rows(Phone.current()));
        Phone.type("Account name", "Job");
        Phone.press("Save");
        assertEquals(Arrays.asList("New account", "Job"), rowsOf((ChoiceGroup) ((Form) Phone.waitFor("Settings")).get(0)));
        assertEquals(Arrays.asList("Job"), mailbox("Inbox"));
        assertEquals(Arrays.asList("Job (0)"), mailbox("Saved"));

        group = accounts();
        group.setSelectedIndex(1, true);
        group.notifyStateChanged();
        Phone.waitFor("Account");
        Phone.press("Delete");
        assertEquals(Arrays.asList("New account"), rowsOf((ChoiceGroup) ((Form) Phone.waitFor("Settings")).get(0)));
        for (String box : new String[] {"Inbox", "Saved", "Outbox", "Sent"}) {
            // The box name is the assertion message, so a failure tells which mailbox kept the
            // deleted account.
            assertEquals(box, Arrays.asList("New account"), mailbox(box));
        }
    }
}
