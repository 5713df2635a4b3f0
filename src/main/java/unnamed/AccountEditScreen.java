package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import x.MMail;

public final class AccountEditScreen  extends Form implements CommandListener
{
  private TextField labelField = null;
  private TextField userField = null;
  private TextField hostField = null;
  private TextField passwordField = null;
  private TextField pathField = null;
  private TextField extraField = null;
  private Command saveCommand = new Command(RecordStoreCache.getString(20), 2, 1);
  private Command refreshCommand;
  private SettingsForm listScreen;
  private Recipient account;

  public AccountEditScreen(SettingsForm listScreen, Recipient account)
  {
    super(RecordStoreCache.getString(70));

    addCommand(this.saveCommand);
    this.refreshCommand = new Command(RecordStoreCache.getString(71), 1, 2);
    addCommand(this.refreshCommand);
    setCommandListener(this);
    this.listScreen = listScreen;
    this.account = account;
    this.labelField = new TextField(RecordStoreCache.getString(72), account == null ? null : account.name, 125, 0);
    append(this.labelField);
    this.userField = new TextField(RecordStoreCache.getString(42), account == null ? null : account.address, 125, 1);

    append(this.userField);
    this.hostField = new TextField(RecordStoreCache.getString(43), account == null ? null : account.incomingServer, 125, 0);
    append(this.hostField);
    this.passwordField = new TextField(RecordStoreCache.getString(44), account == null ? null : account.password, 125, 65536);

    append(this.passwordField);
    this.pathField = new TextField(RecordStoreCache.getString(45), account == null ? null : account.userName, 125, 0);
    append(this.pathField);
    this.extraField = new TextField(RecordStoreCache.getString(46), account == null ? null : account.outgoingServer, 125, 0);
    append(this.extraField);
  }

  public final void commandAction(Command c, Displayable d)
  {
    if ((c == this.refreshCommand) && (this.account != null)) {
      MMail.show(new FetchScreen(this.listScreen, this.account, this.account.storageId));
    }
    else if (c == this.refreshCommand) {
      this.listScreen.reloadAccounts();
      MMail.show(this.listScreen);
    }
    else if (c == this.saveCommand) {
      Recipient account2 = new Recipient();
      account2.name = this.labelField.getString();
      account2.address = this.userField.getString();
      account2.incomingServer = this.hostField.getString();
      account2.password = this.passwordField.getString();
      account2.userName = this.pathField.getString();
      account2.outgoingServer = this.extraField.getString();
      if (this.account == null) {
        if ((account2.name.length() <= 0) && (account2.address.length() <= 0) && (account2.incomingServer.length() <= 0)) {
          this.listScreen.reloadAccounts();
          MMail.show(this.listScreen);
        }
        else {
          MMail.show(new FetchScreen(this.listScreen, account2, -2));
        }
      } else {
        account2.storageId = this.account.storageId;
        account2.sortIndex = this.account.sortIndex;
        MMail.show(new FetchScreen(this.listScreen, account2, -1));
      }
    }
  }
}
