/*
 * Checks the two number fields and the language choice of Settings, and the rows of About.
 * saveNumbers types the numbers, saves, reopens Settings and compares the values shown, so the
 * clamping can be read from the calls. The language test switches to Polish, then German, then
 * back to English, checking the main menu each time.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.Test;

/** J10 Settings and J11 About. */
public class SettingsTest {

    @BeforeClass
    public static void startUp() throws Exception {
        Phone.start();
    }

    /**
     * Opens a main menu row and waits for the screen titled as that row.
     */
    static Displayable open(String row) throws Exception {
        Phone.home();
        Phone.select(row);
        return Phone.waitFor(row);
    }

    static Form settings(String title) throws Exception {
        return (Form) open(title);
    }

    static void saveNumbers(String chunk, String perPage, String chunkShown, String perPageShown) throws Exception {
        settings("Settings");
        Phone.type("Download chunk (characters)", chunk);
        Phone.type("Messages per page", perPage);
        Phone.press("Save");
        Phone.waitFor("MMail");
        Vector rows = Phone.rows(settings("Settings"));
        // Values come back as label:value rows, which Phone.rows makes from each text field.
        assertTrue(rows.toString(), rows.contains("Download chunk (characters):" + chunkShown));
        assertTrue(rows.toString(), rows.contains("Messages per page:" + perPageShown));
    }

    @Test
    public void chunkAndPageSizeAreClampedAndAnEmptyFieldKeepsTheDefault() throws Exception {
        // 50 rises to the 100 minimum and 99 falls to 50; 9999 falls to 5000 and 1 rises to 5;
        // empty fields give 2000 and 10.
        saveNumbers("50", "99", "100", "50");
        saveNumbers("9999", "1", "5000", "5");
        saveNumbers("", "", "2000", "10");
    }

    static void language(int index, String settingsTitle, String... menu) throws Exception {
        Form f = settings(settingsTitle);
        ((ChoiceGroup) f.get(f.size() - 1)).setSelectedIndex(index, true);
        // The Save label is in the current language, which the Settings title passed in tells.
        Phone.press(settingsTitle.equals("Settings") ? "Save" : settingsTitle.equals("Ustawienia") ? "Zapisz" : "Speichern");
        assertEquals(Arrays.asList(menu), Phone.rows(Phone.waitFor("MMail")));
    }

    @Test
    public void theWholeProgramSwitchesToPolishAndGermanAndBack() throws Exception {
        language(1, "Settings", "Odebrane", "Zapisane", "Do wyslania", "Kontakty", "Wyslane", "Ustawienia", "O programie");
        assertEquals(Arrays.asList("Nowe konto"), Phone.rows(open("Odebrane")));
        Phone.press("Wstecz");
        open("Zapisane");
        open("Kontakty");
        Phone.press("Nowy kontakt");
        assertEquals(Arrays.asList("Nazwa:", "E-mail:"), Phone.rows(Phone.waitFor("Kontakt")));
        language(2, "Ustawienia", "Posteingang", "Gespeichert", "Postausgang", "Kontakte", "Gesendet", "Einstellungen", "Info");
        assertEquals("Lizenz gültig für: ", Phone.rows(open("Info")).elementAt(2));
        language(0, "Einstellungen", "Inbox", "Saved", "Outbox", "Contacts", "Sent", "Settings", "About");
    }

    @Test
    public void aboutShowsNameVersionAndStorageWithIdAndLicenceBlankBeforeTheService() throws Exception {
        Vector rows = Phone.rows(settings("About"));
        // Row 0 starts with the name and version followed by a newline; rows 1 and 2 are blank ID
        // and licence; rows 3 and 4 give storage in whole kB.
        assertTrue(rows.elementAt(0).toString().startsWith("MMail 3.1.1\n"));
        assertEquals("ID:   ", rows.elementAt(1));
        assertEquals("Licence valid for: ", rows.elementAt(2));
        assertTrue(rows.elementAt(3).toString(), rows.elementAt(3).toString().matches("Free storage: [0-9]+kB"));
        assertTrue(rows.elementAt(4).toString(), rows.elementAt(4).toString().matches("Total storage: [0-9]+kB"));
    }
}
