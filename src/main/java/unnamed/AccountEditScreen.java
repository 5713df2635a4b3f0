/*
 * Builds a form with six text fields for one account, prefilled from the given Recipient or left
 * blank when it is null. It turns the chosen command into a FetchScreen action code or a plain
 * return to the settings form. Saving copies every field into a fresh Recipient. The code is -2
 * for a new account, -1 for an existing one, and the account's own storage id when an existing
 * account is deleted.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import x.MMail;

public final class AccountEditScreen  extends Form implements CommandListener
{
  private TextField nameField = null;
  private TextField addressField = null;
  private TextField incomingServerField = null;
  private TextField passwordField = null;
  private TextField userNameField = null;
  private TextField outgoingServerField = null;
  /**
   * The save command has type BACK, so a device that maps BACK commands to its back key runs the
   * save branch of commandAction when the user leaves this way.
   */
  private Command saveCommand = new Command(RecordStoreCache.getString(20), Command.BACK, 1);
  private Command deleteCommand;
  private SettingsForm settingsForm;
  private Recipient account;

  public AccountEditScreen(SettingsForm settingsForm, Recipient account)
  {
    super(RecordStoreCache.getString(70));

    addCommand(this.saveCommand);
    this.deleteCommand = new Command(RecordStoreCache.getString(71), Command.SCREEN, 2);
    addCommand(this.deleteCommand);
    setCommandListener(this);
    this.settingsForm = settingsForm;
    this.account = account;
    // Each field holds at most 125 characters; a null account gives null initial text, so every
    // field starts empty.
    this.nameField = new TextField(RecordStoreCache.getString(72), account == null ? null : account.name, 125, TextField.ANY);
    append(this.nameField);
    this.addressField = new TextField(RecordStoreCache.getString(42), account == null ? null : account.address, 125, TextField.EMAILADDR);

    append(this.addressField);
    this.incomingServerField = new TextField(RecordStoreCache.getString(43), account == null ? null : account.incomingServer, 125, TextField.ANY);
    append(this.incomingServerField);
    this.passwordField = new TextField(RecordStoreCache.getString(44), account == null ? null : account.password, 125, TextField.PASSWORD);

    append(this.passwordField);
    this.userNameField = new TextField(RecordStoreCache.getString(45), account == null ? null : account.userName, 125, TextField.ANY);
    append(this.userNameField);
    this.outgoingServerField = new TextField(RecordStoreCache.getString(46), account == null ? null : account.outgoingServer, 125, TextField.ANY);
    append(this.outgoingServerField);
  }

  public final void commandAction(Command c, Displayable d)
  {
    if ((c == this.deleteCommand) && (this.account != null)) {
      // Passing the storage id as the action code sends FetchScreen to its removal branch, which
      // matches on the recipient's storageId.
      MMail.show(new FetchScreen(this.settingsForm, this.account, this.account.storageId));
    }
    else if (c == this.deleteCommand) {
      this.settingsForm.reloadAccounts();
      MMail.show(this.settingsForm);
    }
    else if (c == this.saveCommand) {
      Recipient edited = new Recipient();
      edited.name = this.nameField.getString();
      edited.address = this.addressField.getString();
      edited.incomingServer = this.incomingServerField.getString();
      edited.password = this.passwordField.getString();
      edited.userName = this.userNameField.getString();
      edited.outgoingServer = this.outgoingServerField.getString();
      if (this.account == null) {
        // A new entry is dropped only when name, address and incoming server are all blank;
        // getString returns an empty string for an empty field, so length() works here.
        if ((edited.name.length() <= 0) && (edited.address.length() <= 0) && (edited.incomingServer.length() <= 0)) {
          this.settingsForm.reloadAccounts();
          MMail.show(this.settingsForm);
        }
        else {
          MMail.show(new FetchScreen(this.settingsForm, edited, -2));
        }
      } else {
        // Storage id and sortIndex are not on the form, so they are carried over from the
        // original; the -1 update then rewrites the same record.
        edited.storageId = this.account.storageId;
        edited.sortIndex = this.account.sortIndex;
        MMail.show(new FetchScreen(this.settingsForm, edited, -1));
      }
    }
  }
}
