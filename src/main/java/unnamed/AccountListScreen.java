/*
 * Shows the shared contacts vector as an implicit list and edits, creates or deletes its entries
 * through a second Form built on demand. contacts is flat, three elements per entry, so list row i
 * maps to elements 3i, 3i+1 and 3i+2; this holds only while refreshList has rebuilt the rows from
 * the current vector. When a composer is attached, choosing or saving an entry hands its address
 * to the composer instead of only editing. updateCommands creates the commands, and commandAction
 * can match them only after it has run.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Screen;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import x.MMail;

public final class AccountListScreen extends List implements CommandListener {

    private Command backCommand;
    private Command addCommand;
    private Command deleteCommand;
    private Command cancelCommand;
    private Command saveCommand;
    private Command openCommand;
    /**
     * Static and filled elsewhere; the first element of each triple is a record id kept as a
     * String and parsed with Integer.parseInt on delete and update.
     */
    public static Vector contacts;
    private RecipientEditorList composer;
    /**
     * True when the only row is the placeholder add row; selecting then opens a blank form instead
     * of indexing contacts.
     */
    private boolean empty;
    public Form editForm;
    public TextField nameField;
    public TextField addressField;
    /**
     * Set by showEditForm when no name is given; save then adds a record instead of overwriting
     * the one at the selected index.
     */
    public boolean newEntry = false;

    /**
     * View mode shows a read-only StringItem with only back; edit mode shows name and address
     * fields with save and cancel. The form is displayed at once and also returned.
     */
    public final Form showEditForm(String name, String address, boolean view) {
        this.newEntry = false;
        this.editForm = new Form(RecordStoreCache.getString(13));
        this.editForm.setCommandListener(this);
        if (name == null) {
            this.newEntry = true;
        }
        if (view) {
            this.editForm.append(new StringItem(name, address));
            this.editForm.addCommand(this.backCommand);
        } else {
            this.nameField = new TextField(RecordStoreCache.getString(14), name, 125, TextField.ANY);
            this.editForm.append(this.nameField);
            this.addressField = new TextField(RecordStoreCache.getString(15), address, 125, TextField.EMAILADDR);
            this.editForm.append(this.addressField);
            this.editForm.addCommand(this.saveCommand);
            this.editForm.addCommand(this.cancelCommand);
       }
        MMail.show(this.editForm);
        return this.editForm;
    }

    public AccountListScreen(RecipientEditorList composer) {
        super(RecordStoreCache.getString(3), List.IMPLICIT);
        this.composer = composer;
        setCommandListener(this);
    }

    /**
     * Each list command is removed before it is recreated, so repeated calls do not stack
     * duplicates. Cancel and save are only ever added to edit forms, so they are just replaced
     * here.
     */
    public final void updateCommands() {
        setTitle(RecordStoreCache.getString(3));
        if (this.backCommand != null) removeCommand(this.backCommand);
        this.backCommand = new Command( RecordStoreCache.getString(9), Command.BACK, 1);
        addCommand(this.backCommand);
        if (this.addCommand != null) removeCommand(this.addCommand);
        this.addCommand = new Command( RecordStoreCache.getString(16), Command.SCREEN, 4);
        addCommand(this.addCommand);
        if (this.deleteCommand != null) removeCommand(this.deleteCommand);
        this.deleteCommand = new Command( RecordStoreCache.getString(21), Command.SCREEN, 6);
        addCommand(this.deleteCommand);
        if (this.openCommand != null) removeCommand(this.openCommand);
        this.openCommand = new Command( RecordStoreCache.getString(96), Command.SCREEN, 5);
        addCommand(this.openCommand);
        this.cancelCommand = new Command( RecordStoreCache.getString(51), Command.OK, 2);
        this.saveCommand = new Command( RecordStoreCache.getString(20), Command.BACK, 3);
    }

    public final void setComposer(RecipientEditorList composer) {
        this.composer = composer;
        refreshList();
    }

    /**
     * Deleting row 0 once per existing row empties the list regardless of its contents.
     */
    public final void refreshList() {
        int sz = size();
        for (int i = 0; i < sz; i++) {
            delete(0);
        }
        // entries are stored as triples: record id, name, address
        for (int i = 0; i < contacts.size(); i+=3) {
            // A blank name shows the address instead; for example the triple ("4", "", "a@b")
            // appears as "a@b".
            if( ((String)contacts.elementAt(i + 1) ).length() == 0) {
                append((String)contacts.elementAt(i + 2), RecordStoreCache.getIcon(7));                
            } else {
                append((String)contacts.elementAt(i + 1), RecordStoreCache.getIcon(7));
            } 
            
        }
        // With no contacts, a single add row stands in, and the empty flag makes selecting it open
        // a new-entry form.
        if (size() == 0) {
            append(RecordStoreCache.getString(16), null);
            this.empty = true;
        } else {
            this.empty = false;
        }
    }

    public final void commandAction(Command c, Displayable displayable) {
        int i = getSelectedIndex();
        // Back from the list itself with no composer goes to the main menu; with a composer it
        // returns there and detaches it; any other back, such as from a view form, returns to this
        // list.
        if (c == backCommand && this.composer == null && displayable == this ) {
            MMail.showMenu();
        } else if (c == backCommand && this.composer != null) {
            MMail.show(this.composer);
            this.composer = null;
        } else if (c == backCommand) {
            MMail.show(this);
        } else if (c == this.deleteCommand) {
            if (i != -1 && !contacts.isEmpty()) {
                // The record is deleted first, then three removals at the same index drop the
                // whole triple, because each removal shifts the rest down; for row 2 this removes
                // elements 6, 7 and 8.
                RecordStoreCache.deleteRecord(Integer.parseInt((String)contacts.elementAt(i * 3)));
                for (int j = 0; j < 3; j++) {
                    contacts.removeElementAt(i * 3);
                }
            }
            refreshList();
        } else if (c == this.addCommand) {
            showEditForm(null, null, false);
        } else if (c == this.saveCommand) {
            if (this.newEntry) {
                String name = this.nameField.getString();
                // In a new entry these two exact names run a command instead of being stored: one
                // shows a version alert, the other resets storage and reports whether that worked.
                if (name.equals("*#version#")) {
                    MMail.showAlert("Version 3.1.1\n17-05-2005", 2, null);
                    return;
                }
                if (name.equals("*#clear#")) {
                    String msg;
                    boolean result = RecordStoreCache.reset();
                    if (result) {
                        msg = "Storage is clear";
                    } else {
                        msg = "Storage cannot be clear";
                    }
                    MMail.showAlert(msg, 1, null);
                    return;
                }
                // A new record is added only when no triple matches both name and address exactly.
                boolean missing = true;
                for (int j = 0; j < contacts.size(); j+=3) {
                    if (((String)contacts.elementAt(j + 1)).equals(this.nameField.getString()) &&
                        ((String)contacts.elementAt(j + 2)).equals(this.addressField.getString())) {
                        missing = false;
                        break;
                    }
                }
                if (missing) {
                    RecordStoreCache.addRecord(RecordStoreCache.CONTACT, new String[] { this.nameField.getString(), this.addressField.getString() });
                }
            } else {
                // An existing entry is overwritten at the currently selected row, so the list
                // selection must still point at the entry that was opened; the triple is updated
                // in place to match.
                RecordStoreCache.writeRecord(RecordStoreCache.CONTACT, Integer.parseInt((String)contacts.elementAt(3 * i)), new String[] { this.nameField.getString(), this.addressField.getString() });
                contacts.setElementAt(this.nameField.getString(), 3 * i + 1);
                contacts.setElementAt(this.addressField.getString(), 3 * i + 2);
            }
            // With a composer attached, the saved address goes to it and it is shown; unlike back,
            // the composer stays attached here.
            if (this.composer != null) {
                this.composer.addNewEntry(this.addressField.getString());
                MMail.show(this.composer);
            } else {
                refreshList();
                MMail.show(this);
            }
        } else if (c == this.cancelCommand) {
            MMail.show(this);
        } else if (c == List.SELECT_COMMAND || c == this.openCommand) {
            if (this.empty) {
                showEditForm(null, null, false);
            } else {
                if (this.composer == null) showEditForm((String)contacts.elementAt(3 * i + 1), (String)contacts.elementAt(3 * i + 2), false);
                else {
                    // With a composer, choosing an entry passes its address to the composer and
                    // detaches it, without switching screens here.
                    this.composer.addNewEntry((String)contacts.elementAt(3 * i + 2));
                    this.composer = null;
                }
            }
        }
    }
}
