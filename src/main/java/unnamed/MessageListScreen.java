/*
 * Lists one message's attachments and shows the selected attachment's content in chunks. The
 * constructor parses msg.attachments into names and rows unless it equals "H". Selecting a row, or
 * using more or previous, sets direction and starts run on a new thread behind a FetchScreen. run
 * fetches the chunk at offset + chunkSize × direction, updates offset and moreAvailable from the
 * reply, and builds a Form with the text and paging commands. offset, direction and selectedIndex
 * are written on the UI thread and read by the fetch thread.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import x.MMail;

public final class MessageListScreen extends List implements CommandListener, Runnable {
 private Command backCommand;
 private Command openCommand;
 private Command prevCommand;
 private Command moreCommand;
 private Form parentForm;

 private Recipient account;

 private Message message;
 private Vector entries = new Vector();
 
 public int offset = 0;
 public int chunkSize = 1000;
 public boolean moreAvailable = true;
 public int direction = 0;
 public FetchScreen loadTask;
 public int selectedIndex = -1;

 public MessageListScreen(Form parentForm, Recipient account, Message msg) {
  super(RecordStoreCache.getString(86), List.IMPLICIT);
  this.parentForm = parentForm;
  this.account = account;
  this.message = msg;
  backCommand = new Command(RecordStoreCache.getString(9), Command.BACK, 2);
  addCommand(backCommand);
  this.setCommandListener(this);
  if (msg.attachments != null && msg.attachments.equals("H")) {
   return;
  }
  this.loadEntries(msg);
 }

 /**
  * Returns null for empty text so run falls back to the list. The previous command is created only
  * past the first chunk, and the more command is created once and reused.
  */
 private Displayable buildDetailScreen(Message msg, String subject) {
  if (msg.text == null || msg.text.length() <= 0) {
   return null;
  }
  if (this.offset > 0) {
   this.prevCommand = new Command(RecordStoreCache.getString(89), Command.SCREEN, 3);
  }
  if (this.moreCommand == null) {
   this.moreCommand = new Command(RecordStoreCache.getString(90), Command.SCREEN, 1);
  }
  StringItem textItem = new StringItem("", msg.text);
  Form form = new Form(subject);
  form.append(textItem);
  form.setCommandListener(this);
  form.addCommand(this.backCommand);
  if (this.moreAvailable) {
   form.addCommand(this.moreCommand);
  }
  if (this.offset > 0) {
   form.addCommand(this.prevCommand);
  }
  MMail.show(form);
  return form;
 }

 public final void loadEntries(Message msg) {
  int newOffset = 0;
  if (msg.attachments == null || msg.attachments.equals("")) {
   this.append(RecordStoreCache.getString(87), null);
  } else {
   this.entries = new Vector();
   int colon;
   // entries are encoded as size:name pairs joined by colons
   while ((colon = msg.attachments.indexOf(":", newOffset)) != -1) {
    String sizeString = MessageListScreen.formatSize(Integer.parseInt(msg.attachments.substring(newOffset, colon)));
    int nameStart = colon + 1;
    int separator = msg.attachments.indexOf(":", nameStart);
    if (separator == -1) {
     String entry = msg.attachments.substring(nameStart);
     this.entries.addElement(entry);
     this.append(entry + " - " + sizeString, RecordStoreCache.getIcon(7));
     break;
    }
    String entry = msg.attachments.substring(nameStart, separator);
    this.entries.addElement(entry);
    this.append(entry + " - " + sizeString, RecordStoreCache.getIcon(7));
    newOffset = separator + 1;
   }
   this.openCommand = new Command(RecordStoreCache.getString(96), Command.SCREEN, 1);
   this.addCommand(this.openCommand);
  }
 }

 /**
  * Integer division: 1024 gives "1024 B", 2047 gives "1 kB".
  */
 private static String formatSize(int size) {
  if (size > 1024) {
   return size / 1024 + " kB";
  }
  return size + " B";
 }

 public final void commandAction(Command action, Displayable screen) {
  // Both the list and the detail form use this listener; screen tells them apart.
  if (screen == this) {
   if (action == this.backCommand) {
    MMail.show(this.parentForm);
   }
   if (action == List.SELECT_COMMAND || action == this.openCommand) {
    this.direction = 0;
    this.startLoad(this.getSelectedIndex());
   }
  } else {
   if (action == this.backCommand) {
    // Leaving the form resets offset so the next attachment opens from its start.
    this.offset = 0;
    MMail.show(this);
   }
   if (action == this.moreCommand) {
    this.direction = 1;
    this.startLoad(this.getSelectedIndex());
   }
   if (action == this.prevCommand) {
    this.direction = -1;
    this.startLoad(this.getSelectedIndex());
   }
  }
 }

 private void startLoad(int index) {
  this.selectedIndex = index;
  // An index of -1 (no selection) or an empty attachment list starts no fetch.
  if (this.message.attachments == null || this.message.attachments.equals("") || index < 0) {
   return;
  }
  this.loadTask = new FetchScreen(null);
  MMail.show(this.loadTask);
  new Thread(this).start();
 }

 public final void run() {
  this.chunkSize = RecordStoreCache.getChunkSize();
  // The chunk size is reread on each run, so a changed setting changes the step. Example: offset
  // 2000, chunk 1000, direction -1 gives 1000.
  int newOffset = this.offset + this.chunkSize * this.direction;
  MailConnection con = new MailConnection("http://service.example/mail/mail3", (String)RecordStoreCache.readRecord(1), (String)RecordStoreCache.readRecord(RecordStoreCache.LANG_KEY));
  this.loadTask.mail = con;
  Message msg = con.fetchAttachment(this.account.incomingServer, this.account.userName, this.account.password, this.message.uid, newOffset, this.chunkSize, this.entries.elementAt(this.selectedIndex).toString());
  con.close();
  // A cancelled fetch discards the reply and leaves offset unchanged.
  if (!this.loadTask.cancelled) {
   this.moreAvailable = msg.truncated;
   this.loadTask.stop();
   this.offset = newOffset;
   Displayable nextForm = this.buildDetailScreen(msg, this.entries.elementAt(this.selectedIndex).toString());
   if (nextForm == null) {
    nextForm = this;
   }
   this.loadTask.showResult(con, nextForm);
  }
 }
}
