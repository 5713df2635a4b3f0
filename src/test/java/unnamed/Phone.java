package unnamed;

import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts the real MIDlet in MicroEmulator's headless mode and works its screens by their commands. */
final class Phone {

    static void start() throws Exception {
        System.setProperty("java.awt.headless", "true");
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "x.MMail"});
        waitFor("MMail");
    }

    private static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static Displayable current() {
        return display().getCurrent();
    }

    /** Waits until the screen shown has this title (or, for an alert, this text). */
    static Displayable waitFor(String title) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            Displayable d = current();
            if (d != null && (title.equals(d.getTitle())
                    || d instanceof Alert && title.equals(((Alert) d).getString()))) {
                return d;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("waited for \"" + title + "\", shown: " + describe(current()));
    }

    static String describe(Displayable d) {
        if (d == null) return "nothing";
        if (d instanceof Alert) return "alert \"" + ((Alert) d).getString() + "\"";
        StringBuffer sb = new StringBuffer(d.getClass().getSimpleName() + " \"" + d.getTitle() + "\" " + rows(d));
        return sb.toString();
    }

    static Vector rows(Displayable d) {
        Vector v = new Vector();
        if (d instanceof List) {
            for (int i = 0; i < ((List) d).size(); i++) v.addElement(((List) d).getString(i));
        } else if (d instanceof Form) {
            for (int i = 0; i < ((Form) d).size(); i++) {
                Item it = ((Form) d).get(i);
                if (it instanceof StringItem) v.addElement(((StringItem) it).getText());
                else if (it instanceof TextField) v.addElement(it.getLabel() + ":" + ((TextField) it).getString());
                else v.addElement(it.getLabel());
            }
        }
        return v;
    }

    /** The text of the form shown, its items joined. */
    static String text() {
        StringBuffer sb = new StringBuffer();
        Vector v = rows(current());
        for (int i = 0; i < v.size(); i++) sb.append(v.elementAt(i)).append('\n');
        return sb.toString();
    }

    /** Chooses the command with this label on the screen shown. */
    static void press(String label) throws Exception {
        Displayable d = current();
        Method m = Displayable.class.getDeclaredMethod("getCommands");
        m.setAccessible(true);
        Vector commands = (Vector) m.invoke(d);
        for (int i = 0; i < commands.size(); i++) {
            Command c = (Command) commands.elementAt(i);
            if (c.getLabel().equals(label)) {
                display().commandAction(c, d);
                return;
            }
        }
        if (d instanceof Alert && label.equals("OK")) {
            display().commandAction(Alert.DISMISS_COMMAND, d);
            return;
        }
        throw new AssertionError("no command " + label + " on " + describe(d));
    }

    /** Opens a row of the list shown, as its select key does. */
    static void select(String row) throws Exception {
        List l = (List) current();
        for (int i = 0; i < l.size(); i++) {
            if (l.getString(i).equals(row)) {
                l.setSelectedIndex(i, true);
                display().commandAction(List.SELECT_COMMAND, l);
                return;
            }
        }
        throw new AssertionError("no row " + row + " in " + describe(l));
    }

    /** Types into the text field with this label on the form shown, or into the text box shown. */
    static void type(String label, String value) {
        Displayable d = current();
        if (d instanceof TextBox) {
            ((TextBox) d).setString(value);
            return;
        }
        Form f = (Form) d;
        for (int i = 0; i < f.size(); i++) {
            if (label.equals(f.get(i).getLabel())) {
                ((TextField) f.get(i)).setString(value);
                return;
            }
        }
        throw new AssertionError("no field " + label + " on " + describe(d));
    }
}
