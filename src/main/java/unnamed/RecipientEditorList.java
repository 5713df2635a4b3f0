/*
 * Edits an outgoing message in an implicit List of five label rows, with To, Cc and Bcc addresses
 * listed under their labels and subject and body values under theirs. The int fields hold each
 * label's row index. Every address row inserted or deleted shifts the later labels, and
 * commandAction uses these indexes to find the section of the selected row. Addresses are edited
 * in itemEditBox and subject and body in bodyEditBox. Each change updates both the rows and the
 * draft Message, which the send, keep and outbox commands pass on.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import x.MMail;

public final class RecipientEditorList extends List implements CommandListener{
	
	private Command saveCommand;
	private Command addItemCommand;
	private Command deleteCommand;
	private Command deleteDraftCommand;
	private Command addToContactsCommand;
	private Command backCommand;
	private Command contactsCommand;
	private Command sendCommand;
	private Command sendAndKeepCommand;
	private Command saveToOutboxCommand;
	private Command openCommand;
	/**
	 * Label row indexes; firstSectionStart stays 0. With two To addresses and one Cc they are 0,
	 * 3, 5, 6, 7, and once a subject row exists fifthSectionStart is fourthSectionStart + 2.
	 */
	private int firstSectionStart = 0;
	private int secondSectionStart = 1;
	private int thirdSectionStart = 2;
	private int fourthSectionStart = 3;
	private int fifthSectionStart = 4;
	
	private Recipient account;
	private Message draft = new Message();
	/**
	 * originalDraft is the message given to loadDraft, or null for a new message; draft holds the
	 * edits with the account's address as sender.
	 */
	private Message originalDraft;
	
	private TextBox bodyEditBox;
	private TextBox itemEditBox;

	private MessageListScreen2 folder;	
	/**
	 * Address row opened for editing; delete and replaceEntry find the matching vector element by
	 * this text.
	 */
	private String selectedText;

	/**
	 * Delete-draft exists only when the previous screen's selected index is above 0 and its list
	 * type is 3. saveCommand and addItemCommand share a label and type, and commandAction tells
	 * them apart by identity.
	 */
	public RecipientEditorList(MessageListScreen2 prevScreen, Recipient account) {
		super(account.getDisplayLabel(), List.IMPLICIT);
		folder = prevScreen;
		this.account = account;
		draft.from = account.address;
		
		saveCommand = new Command(RecordStoreCache.getString(19), Command.OK, 1);
		
		addItemCommand = new Command(RecordStoreCache.getString(19), Command.OK, 1);
		deleteCommand = new Command(RecordStoreCache.getString(21), Command.SCREEN, 5);
		openCommand = new Command(RecordStoreCache.getString(96), Command.SCREEN, 1);
		addCommand(openCommand);
		
		backCommand = new Command(RecordStoreCache.getString(9), Command.BACK, 2);		
		addCommand(backCommand);
		sendCommand = new Command(RecordStoreCache.getString(22), Command.SCREEN, 3);		
		addCommand(sendCommand);
		sendAndKeepCommand = new Command(RecordStoreCache.getString(23), Command.SCREEN, 4);		
		addCommand(sendAndKeepCommand);
		saveToOutboxCommand = new Command(RecordStoreCache.getString(24), Command.SCREEN, 5);		
		addCommand(saveToOutboxCommand);
		if(prevScreen.getSelectedIndex() > 0 && prevScreen.listType == 3) {
			deleteDraftCommand = new Command(RecordStoreCache.getString(35), Command.SCREEN, 6);
			addCommand(deleteDraftCommand);
		}
		contactsCommand = new Command(RecordStoreCache.getString(25), Command.SCREEN, 4);
		addToContactsCommand = new Command(RecordStoreCache.getString(26), Command.SCREEN, 8);
		
		itemEditBox = new TextBox(RecordStoreCache.getString(15), "", 10000, TextField.EMAILADDR);		
		itemEditBox.addCommand(saveCommand);
		itemEditBox.addCommand(addToContactsCommand);
		itemEditBox.setCommandListener(this);
		
		setCommandListener(this);
		append(RecordStoreCache.getString(27), RecordStoreCache.getIcon(7));
		append(RecordStoreCache.getString(28), RecordStoreCache.getIcon(7));
		append(RecordStoreCache.getString(29), RecordStoreCache.getIcon(7));
		append(RecordStoreCache.getString(30), RecordStoreCache.getIcon(7));
		append(RecordStoreCache.getString(31), RecordStoreCache.getIcon(7));
	}
	
	/**
	 * Content of 30000 characters or more is cut to 29999, and null title or content become empty.
	 * The field is replaced, and the save branch compares it with the displayable.
	 */
	private TextBox createBodyEditBox(String title, String content) {
		if (title == null) {
			title = "";
		}
		if (content == null) {
			content = "";
		}
		if (content.length() >= 30000) {
			content = content.substring(0, 29999);
		}
		bodyEditBox = new TextBox(title, content, 30000, TextField.ANY);
		bodyEditBox.addCommand(saveCommand);
		bodyEditBox.setCommandListener(this);
		return bodyEditBox;
	}

	public final void commandAction(Command c, Displayable s) {
		int currentSection = getSelectedIndex();
		// A label row opens an empty address box for adding, and an address row opens the box with
		// its text for save or delete. Subject rows edit the subject, and rows from the Text label
		// on edit the body.
		if ((c == List.SELECT_COMMAND || c == openCommand) && s == this) {
			if (currentSection == firstSectionStart || currentSection == secondSectionStart ||
					currentSection == thirdSectionStart) {
				itemEditBox.removeCommand(saveCommand);
				itemEditBox.removeCommand(deleteCommand);
				itemEditBox.addCommand(addItemCommand);
				itemEditBox.addCommand(contactsCommand);
				itemEditBox.setString("");
				MMail.show(itemEditBox);
			} else if (currentSection < fourthSectionStart) {//editable item
				selectedText = getString(currentSection);
				itemEditBox.setString(selectedText);
				itemEditBox.addCommand(saveCommand);
				itemEditBox.addCommand(deleteCommand);
				itemEditBox.removeCommand(contactsCommand);
				MMail.show(itemEditBox);
			} else if (currentSection < fifthSectionStart) {// subject
				bodyEditBox = createBodyEditBox(RecordStoreCache.getString(30), draft.subject);
				MMail.show(bodyEditBox);
			} else { //text body
				bodyEditBox = createBodyEditBox(RecordStoreCache.getString(31), draft.text);
				MMail.show(bodyEditBox);
			}
		} else if (c == backCommand) {
			// A stored unread original is marked read and saved, and the rebuilt outbox list
			// becomes the screen to return to; the loadDraft copy is then repeated.
			if (originalDraft != null && !originalDraft.read && originalDraft.storageId != 0) {
				// here we mark the parent message as read
				originalDraft.read = true;
				RecordStoreCache.saveMessageNew(folder.listType, account.storageId, originalDraft);
				folder = MMail.outboxList.rebuildMessageList(true);
			}
			if (originalDraft != null) {
				Message.copyFrom(originalDraft, draft);
			}
			MMail.show(folder);
			MMail.addressBook.setComposer(null);
		} else if (c == saveCommand) {
			if (s == bodyEditBox && bodyEditBox.getString().length() != 0) {
				// A selected value row is replaced in place. A Subject label with a value, or the
				// Text label, replaces the row below or adds one at the list end. A Subject label
				// without a value gets a new row below and pushes Text down. In a new composer,
				// saving a subject from row 3 inserts it at 4 and moves Text to 5.
				if(currentSection == fourthSectionStart + 1 && fifthSectionStart != fourthSectionStart + 1
						|| currentSection == fifthSectionStart + 1 || currentSection < fourthSectionStart) {
					//existing value edited
					delete(currentSection);
					insert(currentSection, bodyEditBox.getString(), null);
				}
				else if(currentSection == fourthSectionStart && fifthSectionStart != fourthSectionStart + 1
				|| currentSection == fifthSectionStart) {//label selected, replace the value below it
					if(size() > currentSection + 1) {
						delete(currentSection + 1);
					}
					insert(currentSection + 1, bodyEditBox.getString(), null);
				}
				else {//value inserted below the label
					if (currentSection < fifthSectionStart) fifthSectionStart++;
					insert(currentSection + 1, bodyEditBox.getString(), null);
				}
			}

			// Runs whenever itemEditBox still holds text; the selected row's section picks the
			// vector.
			if (itemEditBox.getString().length() != 0) {
				//address edited
				if (currentSection < secondSectionStart) {//to edited
					replaceEntry(currentSection, draft.toAddresses, selectedText, itemEditBox.getString());
				} else if (currentSection < thirdSectionStart) {//cc edited
					replaceEntry(currentSection, draft.ccAddresses, selectedText, itemEditBox.getString());
				} else if (currentSection < fourthSectionStart) {//bcc edited
					replaceEntry(currentSection, draft.bccAddresses, selectedText, itemEditBox.getString());
				}
			}
			
			if (s == bodyEditBox && bodyEditBox.getString().length() != 0) {
				//subject or text edited
				if (currentSection < fifthSectionStart) {//subject edited
					draft.subject = bodyEditBox.getString();
				} else {
					draft.text = bodyEditBox.getString();
				}
			}
			MMail.show(this);
		} else if (c == addToContactsCommand) {
			itemEditBox.removeCommand(addItemCommand);
			MMail.addressBook.setComposer(this);
			MMail.addressBook.showEditForm(null, itemEditBox.getString(), false);
		} else if (c == addItemCommand) {
			// After adding, the box switches back to save for later edits of this address.
			addEntry(currentSection, itemEditBox.getString(), true);
			itemEditBox.removeCommand(addItemCommand);
			itemEditBox.addCommand(saveCommand);
		} else if (c == deleteCommand) {
			// Removes selectedText and moves each later label up one row: starts 0, 2, 3, 4, 5
			// become 0, 1, 2, 3, 4 after a To delete.
			if (currentSection < secondSectionStart) {//to deleted
				draft.toAddresses.removeElement(selectedText);
				secondSectionStart--;
				thirdSectionStart--;
				fourthSectionStart--;
				fifthSectionStart--;
			} else if (currentSection < thirdSectionStart) {//cc deleted
				draft.ccAddresses.removeElement(selectedText);
				thirdSectionStart--;
				fourthSectionStart--;
				fifthSectionStart--;
			} else if (currentSection < fourthSectionStart) {//bcc deleted
				draft.bccAddresses.removeElement(selectedText);
				fourthSectionStart--;
				fifthSectionStart--;
			}
			delete(getSelectedIndex());
			MMail.show(this);
		} else if (c == contactsCommand) {
			// Registers this composer with the address book before showing it.
			itemEditBox.removeCommand(addItemCommand);
			itemEditBox.addCommand(saveCommand);
			MMail.addressBook.setComposer(this);
			MMail.show(MMail.addressBook);
		} else if (c == sendCommand) {
			MMail.show(new FetchScreen(this, 0, false, draft, account, -1, false));
			MMail.addressBook.setComposer(null);
		} else if (c == sendAndKeepCommand) {
			draft.read = false;
			// Unlike send, this clears read and passes true to FetchScreen.
			MMail.show(new FetchScreen(this, 0, true, draft, account, -1, false));
			MMail.addressBook.setComposer(null);
		} else if (c == saveToOutboxCommand) {
			MMail.addressBook.setComposer(null);
			boolean error = false;
			// The outbox message list is built on first use for the Recipient whose storageId
			// matches; with no match the loop leaves the last item.
			if (MMail.outboxList.messageList == null) {
				Recipient recipient = null;
				for (int i = 0; i < MMail.outboxList.items.size(); i++) {
					recipient = (Recipient)MMail.outboxList.items.elementAt(i);
					if (recipient.storageId == account.storageId) {
						break;
					}
				}
				MMail.outboxList.messageList = new MessageListScreen2(3, MMail.outboxList, recipient, recipient.messages, 0, 0, false, -1);
			}
			// A stored draft is marked read first, and a result of -1 from the save keeps this
			// screen.
			if (draft.storageId == 0) {
				if (RecordStoreCache.saveMessageNew(3, account.storageId, draft) == -1)
					error = true;
			} else {
				draft.read = true;
				if (RecordStoreCache.saveMessageNew(3, account.storageId, draft) == -1)
					error = true;
			}
			if (! error) {
				MMail.show(MMail.outboxList.rebuildMessageList(false));
			}
		} else if (c == deleteDraftCommand) {
			if (draft.storageId > 0) {
				MMail.show(RecordStoreCache.removeFromFolder(draft.storageId, 3));
			}
		}
	}

	/**
	 * The new address is appended to the vector while its row keeps its place in the list.
	 */
	private void replaceEntry(int currentSection, Vector items, String oldElement, String newElement) {
		items.removeElement(oldElement);
		items.addElement(newElement);
		delete(currentSection);
		insert(currentSection, newElement, null);
	}

	/**
	 * Expects only the five label rows. Addresses skip the uniqueness check. The subject goes just
	 * above the Text label, which moves down one, and the body right after it: with no addresses,
	 * subject at row 4 and body at 6.
	 */
	public final void loadDraft(Message message) {
		originalDraft = message;
		Message.copyFrom(message, draft);
		draft.from = account.address;
		
		for (Enumeration en = message.toAddresses.elements(); en.hasMoreElements();) {
			addEntry(firstSectionStart, (String)en.nextElement(), false);
		}
		for (Enumeration en = message.ccAddresses.elements(); en.hasMoreElements();) {
			addEntry(secondSectionStart, (String)en.nextElement(), false);
		}
		for (Enumeration en = message.bccAddresses.elements(); en.hasMoreElements();) {
			addEntry(thirdSectionStart, (String)en.nextElement(), false);
		}
		insert(fifthSectionStart, message.subject, null);
		fifthSectionStart++;
		insert(fifthSectionStart + 1, message.text, null);
	}
	
	/**
	 * From the edit box, empty or duplicate addresses are ignored. Entries from loadDraft skip
	 * both checks and leave the vector alone. The row goes at the end of its section, and later
	 * labels move down one.
	 */
	private void addEntry(int currentSection, String s, boolean fromEditBox) {
		if (!fromEditBox || itemEditBox.getString().length() != 0) {
			if (currentSection == firstSectionStart) {//to edited
				if (!fromEditBox || (fromEditBox && addUniqueEntry(draft.toAddresses, s))) {
					insert(secondSectionStart, s, null);
					secondSectionStart++;
					thirdSectionStart++;
					fourthSectionStart++;
					fifthSectionStart++;
				}
			} else if (currentSection == secondSectionStart) {//cc edited
				if (!fromEditBox || (fromEditBox && addUniqueEntry(draft.ccAddresses, s))) {
					insert(thirdSectionStart, s, null);
					thirdSectionStart++;
					fourthSectionStart++;
					fifthSectionStart++;
				}
			} else if (currentSection == thirdSectionStart) {//bcc edited
				if (!fromEditBox || (fromEditBox && addUniqueEntry(draft.bccAddresses, s))) {
					insert(fourthSectionStart, s, null);
					fourthSectionStart++;
					fifthSectionStart++;
				}
			}
		}
		MMail.show(this);
	}

	/**
	 * Takes the section from the selected row and inserts the new address right after that row,
	 * not at the section's end; empty or duplicate addresses add nothing.
	 */
	public final void addNewEntry(String newAddress) {
		boolean success = false;

		int currentSection = getSelectedIndex();
		if (newAddress.length() != 0) {
			
			if (currentSection < secondSectionStart) {//to added
				if (addUniqueEntry(draft.toAddresses, newAddress)) {
					success = true;
					secondSectionStart++;
					thirdSectionStart++;
					fourthSectionStart++;
					fifthSectionStart++;
				}
			} else if (currentSection < thirdSectionStart) {//cc added
				if (addUniqueEntry(draft.ccAddresses, newAddress)) {
					success = true;
					thirdSectionStart++;
					fourthSectionStart++;
					fifthSectionStart++;
				}
			} else if (currentSection < fourthSectionStart) {//bcc added
				if (addUniqueEntry(draft.bccAddresses, newAddress)) {
					success = true;
					fourthSectionStart++;
					fifthSectionStart++;
				}
			}
		}
		if (success && newAddress.length() > 0) {
			insert(currentSection + 1, newAddress, null);
		}
		MMail.show(this);
	}
	
	/**
	 * Compares with equals, so case differences count as distinct; returns true only after
	 * appending.
	 */
	private static boolean addUniqueEntry(Vector toAddresses, String address) {
		for (Enumeration en = toAddresses.elements(); en.hasMoreElements();) {
			String entry = (String)en.nextElement();
			if (entry.equals(address)) {
				return false;
			}
		}
		toAddresses.addElement(address);
		return true;
	}
}
