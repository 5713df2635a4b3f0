/*
 * Shows one mail message as a read-only form and offers actions on it. setMessage picks the
 * message object, reloading a stored copy for list type 4 and merging in the passed message's
 * longer body and attachment list, then rebuilds the menu with updateCommands and the text items
 * with refreshView. commandAction returns to the folder, builds forward or reply drafts for a
 * RecipientEditorList, deletes or saves through RecordStoreCache, or opens the attachment list.
 * Where the list must be fetched first, run does it on a background thread.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.TimeZone;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import x.MMail;

public final class MessageDetailForm extends Form implements CommandListener, Runnable {

	/**
	 * Message currently shown; the back and save commands change this object in place.
	 */
	private Message message;


	private Command backCommand;

	private Command forwardCommand;

	private Command replyCommand;

	private Command saveCommand;

	private Command attachmentsCommand;

	private Command deleteCommand;

	private Command downloadMoreCommand;

	private MessageListScreen2 folder;

	private Recipient account;

	/**
	 * Both are set by the attachments command before the fetch thread starts, and run relies on
	 * them.
	 */
	public MessageListScreen attachmentList;

	public FetchScreen progressScreen;


	/**
	 * Back and forward are always added and delete only outside list type 4; the message-dependent
	 * commands come from setMessage.
	 */
	public MessageDetailForm(Message message, MessageListScreen2 folder, Recipient account) {
		super(null);
		setTitle(account.getDisplayLabel());
		backCommand = new Command(RecordStoreCache.getString(9), Command.BACK, 2);
		forwardCommand = new Command(RecordStoreCache.getString(33), Command.SCREEN, 5);
		replyCommand = new Command(RecordStoreCache.getString(34), Command.SCREEN, 4);
		deleteCommand = new Command(RecordStoreCache.getString(35), Command.SCREEN, 8);
		downloadMoreCommand = new Command(RecordStoreCache.getString(68), Command.SCREEN, 1);
		attachmentsCommand = new Command(RecordStoreCache.getString(86), Command.SCREEN, 7);
		saveCommand = new Command(RecordStoreCache.getString(20), Command.SCREEN, 3);
		setCommandListener(this);
		addCommand(backCommand);
		addCommand(forwardCommand);
		if (folder.listType != 4) {
			addCommand(deleteCommand);
		}
		setMessage(message, folder, account);
	}

	/**
	 * For list type 4, a message with a storageId other than 0 is reloaded in full, and a null
	 * reload keeps the passed message. For every other type the message is always read back by its
	 * storageId.
	 */
	public final void setMessage(Message message, MessageListScreen2 folder, Recipient account) {
		if (folder.listType == 4) {
			this.message = message;
			if (this.message.storageId != 0) {
				//reload the full message
				this.message = RecordStoreCache.readMessage(this.message.storageId, true);
				if (this.message == null) {
					this.message = message;
				} else {
					// The longer of the two bodies wins, and a null stored body takes the passed
					// one.
					if (this.message.text == null) {
						this.message.text = message.text;
					} else {
						if (message.text != null && message.text.length() > this.message.text.length()) {
							this.message.text = message.text;
						}
					}
					if (message.attachments != null && message.attachments.length() > 1) {
						//keep the attachment list of the passed message
						this.message.attachments = message.attachments;
					}
				}
			}
		} else {
			this.message = RecordStoreCache.readMessage(message.storageId, true);
		}
		this.folder = folder;
		this.account = account;
		updateCommands(folder.listType);
		refreshView();
	}

	private void refreshView() {
		// size() is read once into i because each delete(0) shrinks the form; deleting index 0
		// that many times empties it.
		for (int i = size(), j = 0; j < i; j++) {
			delete(0);
		}
		final Calendar cal = Calendar.getInstance();
		String sizeStr = "";
		// A negative origSize shows no size. Above 1024 bytes, integer division gives whole kB:
		// 2048 gives " [2 kB]" and 1500 gives " [1 kB]", while exactly 1024 stays " [1024 B]".
		if (message.origSize >= 0) {
			sizeStr = new StringBuffer(" [").append(
					message.origSize > 1024 ? new StringBuffer(String.valueOf(
							message.origSize / 1024)).append(
							" kB]").toString() : new StringBuffer(String
							.valueOf(message.origSize)).append(
							" B]").toString()).toString();
		}
		cal.setTimeZone(TimeZone.getDefault());
		cal.setTime(new Date(message.timestamp.longValue()));
		// Builds year.MM.dd HH:mm in the default time zone, zero-padding single digits;
		// Calendar.MONTH counts from 0, so MONTH 2 is printed as "03".
		final String timeStr = new StringBuffer(String.valueOf(cal
				.get(Calendar.YEAR))).append(".").append(
				cal.get(Calendar.MONTH) + 1 <= 9  ? new StringBuffer(
						"0").append(
						cal.get(Calendar.MONTH) + 1)
						.toString() : Integer.toString(cal
						.get(Calendar.MONTH) + 1)).append(".")
				.append( cal.get(Calendar.DAY_OF_MONTH) <= 9  ? new StringBuffer("0").append(cal.get(Calendar.DAY_OF_MONTH)).toString()
						: Integer.toString(cal.get(Calendar.DAY_OF_MONTH))).append(" ")
				.append( cal.get(Calendar.HOUR_OF_DAY) <= 9 ? new StringBuffer( "0").append(
						cal.get(Calendar.HOUR_OF_DAY))
						.toString() : Integer.toString(cal.get(Calendar.HOUR_OF_DAY))).append( ":")
				.append(  cal.get(Calendar.MINUTE) <= 9  ? new StringBuffer(
						"0").append( cal.get(Calendar.MINUTE)).toString() : Integer
								.toString(cal.get(Calendar.MINUTE))).toString();

		String attachment = "";
		if (message.attachments != null && message.attachments.length() > 1) {
			attachment = new StringBuffer(String.valueOf(
					RecordStoreCache.getString(86)))
					.append(": ").append(
							RecordStoreCache.getString(48)).append("\n")
					.toString();
		}

		append(new StringBuffer(String.valueOf(timeStr)).append(sizeStr)
				.append("\n").append(attachment)
				.toString());
		if ((this.folder.listType == 4
				|| this.folder.listType == 7)
				&& message.from.length() > 0) {
			appendLine( new StringBuffer(String.valueOf(RecordStoreCache
					.getString(37))).append(": ")
					.append(message.from).toString());
		}

		if (message.toAddresses.size() > 0) {
			appendLine(new StringBuffer(String.valueOf(RecordStoreCache
					.getString(27))).append(": ").append(
					joinAddresses(message.toAddresses.elements(),
							message.toAddresses.size())).toString());
		}
		if (message.ccAddresses.size() > 0) {
			appendLine(new StringBuffer(String.valueOf(RecordStoreCache
					.getString(28))).append(": ").append(
					joinAddresses(message.ccAddresses.elements(),
							message.ccAddresses.size())).toString());
		}
		if (message.bccAddresses.size() > 0) {
			appendLine(new StringBuffer(String.valueOf(RecordStoreCache
					.getString(29))).append(": ").append(
					joinAddresses(message.bccAddresses.elements(), message.bccAddresses.size()))
					.toString());
		}
		if (message.subject.length() > 0) {
			appendLine(new StringBuffer(String.valueOf(RecordStoreCache
					.getString(30))).append(": ").append(message.subject).toString());
		}
		if (message.text.length() > 0) {
			appendLine(new StringBuffer(String.valueOf(RecordStoreCache.getString(31)))
					.append(": ").toString());
			append(message.text);
		}
	}

	/**
	 * Icon 7 is appended as its own item before each labelled line.
	 */
	private void appendLine(String msg) {
		append(RecordStoreCache.getIcon(7));
		append(new StringBuffer(String.valueOf(msg)).append("\n").toString());
	}

	/**
	 * size counts down per element, so the separator follows all but the last: three addresses
	 * give "a, b, c". This holds only when size equals the element count.
	 */
	private static String joinAddresses(Enumeration elements, int size) {
		String address = "";
		while (elements.hasMoreElements()) {
			address = new StringBuffer(
					String.valueOf(address))
					.append(
							(String) elements
							.nextElement()).append(
									size-- > 1 ? ", " : "")
									.toString();
		}
		return (address);
	}

	/**
	 * Optional commands are removed first so none carries over from the previous message. Save is
	 * only for type 4; reply, download-more and attachments are only for types 4 and 7, and the
	 * last two also depend on the truncated flag and the attachment string.
	 */
	private void updateCommands(int type) {
		removeCommand(replyCommand);
		removeCommand(downloadMoreCommand);
		removeCommand(attachmentsCommand);
		removeCommand(saveCommand);
		if (type == 4) {
			addCommand(saveCommand);
		}
		if (type == 4 || type == 7) {
			addCommand(replyCommand);
			if (message.truncated) {
				addCommand(downloadMoreCommand);
			}
			if (message.attachments != null && message.attachments.length() > 1) {
				addCommand(attachmentsCommand);
			}
		}
	}

	public final void commandAction(Command cmd, Displayable form) {
		if (cmd == backCommand) {
			//Drop our copy of the message text
			message.text = "";
			message.truncated = true;
			MMail.show(folder);
		} else if (cmd == forwardCommand) {
			// Forward keeps only the subject and puts the body, or empty text for null, under a
			// separator; no recipients are set.
			RecipientEditorList composer = new RecipientEditorList(folder, account);
			Message forwardMsg = new Message();
			forwardMsg.subject = message.subject;
			forwardMsg.text = new StringBuffer("\n------\n")
					.append(message.text == null ? "" : message.text)
					.toString();
			composer.loadDraft(forwardMsg);
			MMail.show(composer);
		} else if (cmd == replyCommand) {
			// Reply addresses the original sender and quotes the body under string 39.
			RecipientEditorList composer = new RecipientEditorList(folder, account);
			Message replyMsg = new Message();
			replyMsg.toAddresses = new Vector<String>();
			replyMsg.toAddresses.addElement(message.from);
			replyMsg.subject = new StringBuffer(String.valueOf(RecordStoreCache.getString(38))).append(" ").append(
					message.subject).toString();
			replyMsg.text =  new StringBuffer("\n").append(
					RecordStoreCache.getString(39)).append(
					"\n").append(
					message.text == null ? "" : message.text).toString();
			composer.loadDraft(replyMsg);
			MMail.show(composer);
		} else if (cmd == downloadMoreCommand) {
			MMail.show(new FetchScreen(folder,
					RecordStoreCache.getChunkSize(), false,
					message, account,
					-1, true));
		} else if (cmd == deleteCommand) {
			MMail.show(RecordStoreCache.removeFromFolder(message.storageId, folder.listType));
		} else if (cmd == attachmentsCommand) {
			attachmentList = new MessageListScreen(this, account, message);
			// An attachment string equal to "H" makes the list load on a new thread while
			// progressScreen is shown; otherwise it is shown at once.
			if (message.attachments.equals("H")) {
				progressScreen = new FetchScreen(null);
				MMail.show(progressScreen);
				new Thread(this).start();
			} else {
				MMail.show(attachmentList);
			}
		} else if (cmd == saveCommand) {
			// storageId is reset to 0 before the message is saved under list type 4 for this
			// account.
			message.storageId = 0;
			RecordStoreCache.saveMessageNew(4, account.storageId, message);
			MMail.showAlert(RecordStoreCache.getString(97), 1, this);
		}
	}

	/**
	 * Runs on the thread started by the attachments command. It takes the session id from record 1
	 * and the language record, and fetches the attachment list for message.uid with the account's
	 * server and credentials into message.attachments. The progress screen is stopped before
	 * attachmentList is loaded and shown, and showResult reports the connection's outcome last.
	 */
	public final void run() {
		String phpsid = (String) RecordStoreCache.readRecord(1);
		String language = (String) RecordStoreCache.readRecord(RecordStoreCache.LANG_KEY);
		MailConnection pcc = new MailConnection("http://service.mailer-app.example/mailer/service3", phpsid, language);

		message.attachments = pcc.fetchAttachmentList(account.incomingServer, account.userName,
				account.password, message.uid);
		FetchScreen.updateExpiry(pcc);
		progressScreen.stop();
		attachmentList.loadEntries(message);
		MMail.show(attachmentList);
		progressScreen.showResult(pcc, attachmentList);
	}
}
