/*
 * Shows the accounts in items with a title and message-count label chosen by mode, and opens a
 * MessageListScreen2 for the selected account. refresh must run after items is set. With no
 * accounts it shows one placeholder row, and selecting that row opens an AccountEditScreen. The
 * last message list is kept so its pageOffset carries into the next list built here.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import x.MMail;

public final class MailboxList extends List implements CommandListener {
 private int mode;
 public Vector items;
 private Command backCommand;
 private boolean empty;
 public MessageListScreen2 messageList;
 private Command openCommand;

 public MailboxList(int mode) {
  super(null, List.IMPLICIT);
  this.setMode(mode);
  this.setCommandListener(this);
  this.openCommand = new Command(RecordStoreCache.getString(96), Command.SCREEN, 1);
  this.addCommand(this.openCommand);
 }

 /**
  * Modes 3, 4, 2 and 7 each pick a title; any other mode keeps the current one. The old back
  * command is removed before a new one is added, so only one is ever present.
  */
 public final void setMode(int mode) {
  this.mode = mode;
  if (mode == 3) {
   this.setTitle(RecordStoreCache.getString(2));
  } else {
   if (mode == 4) {
    this.setTitle(RecordStoreCache.getString(1));
   } else if (mode == 2) {
    this.setTitle(RecordStoreCache.getString(4));
   } else if (mode == 7) {
    this.setTitle(RecordStoreCache.getString(36));
   }
  }
  if (this.backCommand != null) {
   this.removeCommand(this.backCommand);
  }
  this.backCommand = new Command(RecordStoreCache.getString(9), Command.BACK, 2);
  this.addCommand(this.backCommand);
 }

 /**
  * When the row count differs from items, every row is deleted and rebuilt with append. When the
  * counts match, rows are updated in place with set. Example: 3 rows and 2 items gives delete all,
  * then append 2. One placeholder row and 1 item gives the placeholder overwritten in place.
  */
 public final void refresh() {
  int currentSize = this.size();
  if (currentSize != this.items.size()) {
   for (int idx = 0; idx < currentSize; ++idx) {
    this.delete(0);
   }
  }
  if ((currentSize = this.size()) != 0) {
   for (int idx = 0; idx < this.items.size(); ++idx) {
    StringBuffer text = new StringBuffer();
    text.append(MailboxList.labelOf((Recipient)this.items.elementAt(idx)));
    text.append(RecordStoreCache.countLabel(this.mode, ((Recipient)this.items.elementAt(idx)).messages));
    this.set(idx, text.toString(), RecordStoreCache.getIcon(7));
   }
  } else {
   for (int idx = 0; idx < this.items.size(); ++idx) {
    Recipient account = (Recipient)this.items.elementAt(idx);
    StringBuffer text = new StringBuffer();
    text.append(MailboxList.labelOf(account));
    text.append(RecordStoreCache.countLabel(this.mode, account.messages));
    this.append(text.toString(), RecordStoreCache.getIcon(7));
   }
  }
  // The placeholder row marks the list empty, so commandAction treats selecting it as a request to
  // add an account.
  if (this.size() == 0) {
   this.append(RecordStoreCache.getString(74), null);
   this.empty = true;
  } else {
   this.empty = false;
  }
 }

 private static String labelOf(Recipient entry) {
  String name;
  if (entry.name.length() > 0) {
   name = entry.name;
  } else {
   if (entry.address.length() > 0) {
    name = entry.address;
   } else {
    name = entry.incomingServer;
   }
  }
  return name;
 }

 /**
  * Selecting a row or the open command starts a new message list for that account, passing -1 as
  * the saved offset when no list existed before.
  */
 public final void commandAction(Command action, Displayable screen) {
  if (action == this.backCommand) {
   MMail.showMenu();
  } else {
   if (!this.empty && this.getSelectedIndex() != -1) {
    int savedOffset = -1;
    if (this.messageList != null) {
     savedOffset = this.messageList.pageOffset;
    }
    this.messageList = new MessageListScreen2(this.mode, this, (Recipient)this.items.elementAt(this.getSelectedIndex()), ((Recipient)this.items.elementAt(this.getSelectedIndex())).messages, 0, 0, false, savedOffset);
    MMail.show(this.messageList);
   } else {
    if (this.getSelectedIndex() == 0 && this.empty) {
     MMail.show(new AccountEditScreen(new SettingsForm(), null));
    }
   }
  }
 }

 /**
  * Needs an existing messageList. Its items, windowEnd and pageIndex are reused, with the selected
  * account or, if nothing is selected, the previous list's account.
  */
 public final MessageListScreen2 rebuildMessageList(boolean keepWindow) {
  int savedOffset = -1;
  if (this.messageList != null) {
   savedOffset = this.messageList.pageOffset;
  }
  MessageListScreen2 replacement;
  if (this.getSelectedIndex() == -1) {
   replacement = new MessageListScreen2(this.mode, this, this.messageList.account, this.messageList.items, this.messageList.windowEnd, this.messageList.pageIndex, keepWindow, savedOffset);
  } else {
   Recipient selected = (Recipient)this.items.elementAt(this.getSelectedIndex());
   replacement = new MessageListScreen2(this.mode, this, selected, this.messageList.items, this.messageList.windowEnd, this.messageList.pageIndex, keepWindow, savedOffset);
  }
  this.messageList = replacement;
  return this.messageList;
 }
}
