/*
 * Adds, edits and deletes contacts from the Contacts list, and checks two codes typed as a contact
 * name. Both tests share one running program and run in name order.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** J9 Contacts. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ContactsTest {

    @BeforeClass
    public static void startUp() throws Exception {
        Phone.start();
    }

    /**
     * Leaves the Contacts list shown, which newContact needs because it presses that list's New
     * contact command.
     */
    static void contacts() throws Exception {
        Phone.home();
        Phone.select("Contacts");
        Phone.waitFor("Contacts");
    }

    /**
     * Fills and saves the contact form; the caller waits for whatever follows, the Contacts list
     * or an alert.
     */
    static void newContact(String name, String address) throws Exception {
        Phone.press("New contact");
        Phone.waitFor("Contact");
        Phone.type("Name", name);
        Phone.type("E-mail", address);
        Phone.press("Save");
    }

    @Test
    public void a_aContactIsAddedOnceEditedAndDeleted() throws Exception {
        contacts();
        assertEquals(Arrays.asList("New contact"), Phone.rows(Phone.current()));
        Phone.press("New contact");
        Phone.waitFor("Contact");
        Phone.type("Name", "Nobody");
        Phone.press("Cancel");
        // Cancel drops the typed name, so only the New contact row remains.
        assertEquals(Arrays.asList("New contact"), Phone.rows(Phone.waitFor("Contacts")));
        newContact("Zoe", "zoe@x.example");
        newContact("Adam", "adam@x.example");
        newContact("Zoe", "zoe@x.example");
        newContact("", "anon@x.example");
        // The second Zoe is not added, the nameless contact is listed by its address, and the New
        // contact row is gone once contacts exist.
        assertEquals(Arrays.asList("Zoe", "Adam", "anon@x.example"), Phone.rows(Phone.waitFor("Contacts")));

        Phone.select("Adam");
        Phone.waitFor("Contact");
        assertEquals(Arrays.asList("Name:Adam", "E-mail:adam@x.example"), Phone.rows(Phone.current()));
        Phone.type("Name", "Adam Smith");
        Phone.press("Save");
        assertEquals(Arrays.asList("Zoe", "Adam Smith", "anon@x.example"), Phone.rows(Phone.waitFor("Contacts")));

        ((javax.microedition.lcdui.List) Phone.current()).setSelectedIndex(0, true);
        Phone.press("Delete");
        assertEquals(Arrays.asList("Adam Smith", "anon@x.example"), Phone.rows(Phone.waitFor("Contacts")));
    }

    @Test
    public void b_codesTypedAsANameShowTheVersionAndClearTheStore() throws Exception {
        contacts();
        // The code shows an alert instead of saving a contact; contacts() reopens the list before
        // the next code.
        newContact("*#version#", "");
        Phone.waitFor("Version 3.1.1\n17-05-2005");
        contacts();
        newContact("*#clear#", "");
        Phone.waitFor("Storage is clear");
    }
}
