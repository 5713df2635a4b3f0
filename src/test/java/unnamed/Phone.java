package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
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
import org.microemu.device.ui.EventDispatcher;

/** Starts the real MIDlet in MicroEmulator's headless mode and works its screens by their commands. */
final class Phone {

    static void start() throws Exception {
        System.setProperty("java.awt.headless", "true");
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "x.MMail"});
        waitFor("MMail");
    }

    /**
     * Starts the mail service stand-in on a free port with this mail folder, and points the JVM's
     * proxy, and so the client's URLs, at it.
     */
    static Process gateway(File mail) throws Exception {
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "stubs/MailGateway.java", "" + port, mail.getPath()).redirectErrorStream(true).start();
        new BufferedReader(new InputStreamReader(p.getInputStream())).readLine();
        Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + port);
        return p;
    }

    /** Settings, New account: fills the account form in its order and saves it. */
    static void addAccount(String... fields) throws Exception {
        home();
        Phone.select("Settings");
        Phone.waitFor("Settings");
        Form settings = (Form) current();
        ChoiceGroup accounts = (ChoiceGroup) settings.get(0);
        accounts.setSelectedIndex(0, true);
        accounts.notifyStateChanged();
        Form account = (Form) waitFor("Account");
        for (int i = 0; i < fields.length; i++) ((TextField) account.get(i)).setString(fields[i]);
        press("Save");
        waitFor("Settings");
        press("Save");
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
        for (int i = 0; i < 1200; i++) {
            Displayable d = current();
            if (d != null && !(d instanceof FetchScreen) && (title.equals(d.getTitle())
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
                String label = it.getLabel() == null || it.getLabel().length() == 0 ? "" : it.getLabel() + ":";
                if (it instanceof StringItem) v.addElement(label + ((StringItem) it).getText());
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

    /** Back to the main menu, whatever is shown. */
    static void home() throws InterruptedException {
        x.MMail.showMenu();
        waitFor("MMail");
    }

    /**
     * Hands a command to the screen's listener on the emulator's event thread, as a key press does,
     * after the screen's own events, and waits for the screen to change.
     */
    private static void fire(Command c, Displayable d) throws Exception {
        Field f = Display.class.getDeclaredField("eventDispatcher");
        f.setAccessible(true);
        CountDownLatch done = new CountDownLatch(1);
        Throwable[] thrown = new Throwable[1];
        ((EventDispatcher) f.get(Display.getDisplay(MIDletBridge.getCurrentMIDlet()))).put(() -> {
            try {
                display().commandAction(c, d);
            } catch (Throwable t) {
                thrown[0] = t;
            }
            done.countDown();
        });
        done.await(30, TimeUnit.SECONDS);
        if (thrown[0] != null) throw new AssertionError(thrown[0]);
        for (int i = 0; i < 40 && current() == d; i++) Thread.sleep(25);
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
                fire(c, d);
                return;
            }
        }
        if (d instanceof Alert && label.equals("OK")) {
            fire(Alert.DISMISS_COMMAND, d);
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
                fire(List.SELECT_COMMAND, l);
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
