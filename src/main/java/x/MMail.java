/*
 * Runs the mail client as a MIDlet and acts as its navigation hub. startApp creates the four
 * MailboxList folders and the address book, builds the main menu, and first shows a FetchScreen
 * given the menu list and mode -1. Other screens switch views through the static show, showAlert
 * and showMenu, which all depend on midlet being set in startApp; show and showAlert fall back to
 * the menu when given null. Menu picks go from commandAction to openSection, whose case numbers
 * depend on the row order in buildMenu.
 */
package x;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;

import unnamed.AccountListScreen;
import unnamed.FetchScreen;
import unnamed.MailboxList;
import unnamed.RecordStoreCache;
import unnamed.SettingsForm;

public class MMail extends MIDlet implements CommandListener {

    /**
     * Set in startApp and used by the static helpers to reach the Display.
     */
    private static MMail midlet;
    private static List menuList;
    /**
     * Row last opened from the menu; showMenu highlights it again, and buildMenu resets it to 0.
     */
    private static int menuSelection = 0;
    private static Command exitCommand;
    /**
     * Back command of the about form, created anew on each buildAboutForm call; pressing it shows
     * the menu.
     */
    private Command menuCommand;
    private static Command openCommand;


    // dane boczne
    public static MailboxList outboxList;
    /**
     * Static so other screens, such as the message list, can ask the matching folder to rebuild.
     */
    public static MailboxList sentList;
    public static MailboxList inboxList;
    public static MailboxList savedList;
    public static AccountListScreen addressBook;

    public final void startApp() {
        // rozpoczecie pracy aplikacji, tylko przy pierwszym uruchomieniu
         Display display = Display.getDisplay(this);
         Displayable cur = display.getCurrent();
         // A screen is already current only after startApp has run before, so a later call keeps
         // everything already built instead of creating it again.
         if (cur != null) {
             return;
         }
         // midlet and the folders must exist before buildMenu, which registers midlet as the
         // listener and calls setMode on each folder.
         midlet = this;
         outboxList = new MailboxList(3);
         sentList = new MailboxList(2);
         inboxList = new MailboxList(4);
         savedList = new MailboxList(7);
         addressBook = new AccountListScreen(null);
         MMail.buildMenu();
         MMail.show(new FetchScreen(menuList, null, -1));
    }

    /**
     * Each call replaces the menu list and both commands and resets the remembered selection to
     * the first row.
     */
    public static void buildMenu(){
        exitCommand = new Command(
                RecordStoreCache.getString(8),
                Command.EXIT, 2);
        openCommand = new Command(
                RecordStoreCache.getString(96),
                Command.SCREEN, 1);
        menuSelection = 0;

        menuList = new List(
                RecordStoreCache.getString(7),
                List.IMPLICIT);
	    menuList.append(
                RecordStoreCache.getString(1),
            RecordStoreCache.getIcon(1));
        menuList.append(
                RecordStoreCache.getString(36),
                RecordStoreCache.getIcon(4));

	    menuList.append(
                RecordStoreCache.getString(2),
            RecordStoreCache.getIcon(3));

	    menuList.append(
                RecordStoreCache.getString(3),
            RecordStoreCache.getIcon(2));
	    menuList.append(
                RecordStoreCache.getString(4),
            RecordStoreCache.getIcon(11));
	    menuList.append(
                RecordStoreCache.getString(5),
            RecordStoreCache.getIcon(10));
        menuList.append(
                RecordStoreCache.getString(6),
            RecordStoreCache.getIcon(5));
        menuList.setCommandListener(midlet);
        menuList.addCommand(exitCommand);
        menuList.addCommand(openCommand);
        // Folder modes repeat the numbers their constructors were given in startApp.
        inboxList.setMode(4);
        outboxList.setMode(3);
        sentList.setMode(2);
        savedList.setMode(7);
        addressBook.updateCommands();
    }

    public final void pauseApp() {} // pauseApp()
    public final void destroyApp(boolean unconditional){} //destroyApp(boolean)
    /**
     * quit()
     * zabicie sesji MIDletki.
     */
    private void quit(){
        notifyDestroyed();
    } // quit()

    public static void showMenu(){
        menuList.setSelectedIndex(menuSelection, true);
        Display.getDisplay(midlet).setCurrent(menuList);
    }

    public final void commandAction(Command command, Displayable d){
        // Both the implicit select and openCommand open the highlighted row.
        if (command == List.SELECT_COMMAND) {
            openSection(menuList.getSelectedIndex());
        } else if (command == exitCommand){
            quit();
        } else if (command == menuCommand) {
            showMenu();
        } else if (command.equals(openCommand)) {
            openSection(menuList.getSelectedIndex());
        }
    } // commandAction(Command, Displayable)

    private void openSection(int selected) {
        // Stored first so that showMenu can restore the highlight on return.
        menuSelection = selected;
    // These case numbers follow the append order in buildMenu. 0 is inboxList, 1 savedList, 2
    // outboxList, 3 addressBook, 4 sentList, 5 SettingsForm and 6 the about form. Rows and cases must
    // change together.
    switch(selected) {
    case 2:
        outboxList.refresh();
        Display.getDisplay(this).setCurrent(MMail.outboxList);
        break;
    case 4:
        sentList.refresh();
        Display.getDisplay(this).setCurrent(MMail.sentList);
        break;
    case 0:
        inboxList.refresh();
        Display.getDisplay(this).setCurrent(MMail.inboxList);
            break;
    case 1:
        savedList.refresh();
        Display.getDisplay(this).setCurrent(MMail.savedList);
        break;
    case 3:
         addressBook.refreshList();
         Display.getDisplay(this).setCurrent(MMail.addressBook);
         break;
    case 6:
    // The about form is rebuilt on every visit, so its figures reflect the moment it is opened.
    Display.getDisplay(this).setCurrent(buildAboutForm());
        break;
	    case 5:
        	Display.getDisplay(this).setCurrent(new SettingsForm());
		break;
    default:
        break;
    }

    } // openSection(int)

	/**
	 * A null screen shows the menu instead.
	 */
	public static void show(Displayable d){
		if (d != null)
			Display.getDisplay(MMail.midlet).setCurrent(d);
		else
			MMail.showMenu();
	}

	public static void showAlert(String text, int messageType, Displayable next) {
        Alert alert = null;

        // Type 0 is an error and any other type is info. Type 1 keeps the default timeout, while
        // every other type waits until dismissed.
        if (messageType == 0) {
            alert = new Alert("Error");
            alert.setType(AlertType.ERROR);
        } else {
            alert = new Alert("Info");
            alert.setType(AlertType.INFO);
        }
        if (messageType != 1) {
            alert.setTimeout(Alert.FOREVER);
        }
        alert.setString(text);

		if (next == null)
			next = getMenuList();
        Display.getDisplay(MMail.midlet).setCurrent(alert, next);
    }

    /**
     * buildAboutForm()
     * zbuduj strone informacyjna.
     */
    private Form buildAboutForm(){
        String rmsString = null;
	    long rmsLong;
        Form form = new Form(
                RecordStoreCache.getString(6));

        menuCommand = new Command(
                RecordStoreCache.getString(9),
                Command.BACK, 1);
        form.addCommand(menuCommand);

		form.append(new StringItem("",
                RecordStoreCache.getString(7) + " "
                + RecordStoreCache.getString(85)
                + "\nCopyright\u00a91997-2006 Sample Software Ltd.\nhttp://www.mailclient.example\n"));
        // Record 1 is shown unless it contains "##", in which case a space is shown instead.
        rmsString = (String)RecordStoreCache.readRecord(1);
        form.append(new StringItem(RecordStoreCache.getString(12),
                "  " + (rmsString.indexOf("##") == -1 ? rmsString : " ")));
	    rmsString = (String) RecordStoreCache.readRecord(5);
	    // Record 5 is parsed as a millisecond time, and its distance from now is cut to whole days
	    // by dividing by 86,400,000. For example, 216,000,000 ms ahead gives days 2.
	    rmsLong = (Long.parseLong(rmsString) - System.currentTimeMillis());
        int days = (int) (rmsLong / (1000 * 60 * 60 * 24));
	    // Over 1000 days shows string 84. A time already passed shows a blank when the record is
	    // "0" and string 67 otherwise. Anything else, including under one day ahead where days is
	    // 0, shows the day count with string 66.
	    if (days > 1000) {
	    	     form.append(new StringItem(RecordStoreCache.getString(65), " " +
			RecordStoreCache.getString(84)));
	    } else if (days <= 0 && rmsLong <= 0) {
	    	if (rmsString.equals("0")) {
	    		form.append(new StringItem(RecordStoreCache.getString(65), " "));
	    	} else {
	    		form.append(new StringItem(RecordStoreCache.getString(65), " " + RecordStoreCache.getString(67)));
	    	}
        } else {
  
            form.append(new StringItem(RecordStoreCache.getString(65), " " +
	    days + " " + RecordStoreCache.getString(66)));
	    }
        // Sizes are integer divided by 1024, so 5000 bytes shows as 4kB.
        form.append(new StringItem(RecordStoreCache.getString(63), " " +
                (RecordStoreCache.getFreeSize()/1024) + "kB"));
	    form.append(new StringItem(RecordStoreCache.getString(64), " " +
				   (RecordStoreCache.getTotalSize()/1024) + "kB"));

	    // Back on this form reaches commandAction as menuCommand and returns to the menu.
	    form.setCommandListener(this);
        return form;
    } // buildAboutForm()

    /**
     * Also used by showAlert as the screen to follow an alert when none is given.
     */
    public static List getMenuList() {
	return menuList;
    }
} // klasa MMail
