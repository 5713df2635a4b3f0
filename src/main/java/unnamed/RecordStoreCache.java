/*
 * Keeps a mail client's settings, contacts, accounts and messages in one RMS record store and
 * loads them into the in-memory lists the screens show. Loading the class opens or rebuilds the
 * store, seeds record ids 1 to 10 with string settings, and reads the language setting to fill the
 * string table that getString uses. loadAll walks every record once, putting contacts into flat
 * triples and accounts and messages into per-folder tables, then hands those to the four mailbox
 * lists. Later saves and deletes change both the store and those cached lists. Each record is a
 * DataOutputStream image that begins with an int type tag, so the write and read helpers for each
 * type must keep the same field order.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;

import x.MMail;

/**
 * Persists settings, accounts, contacts and messages in one RMS store. Each record starts with an
 * int type tag (STRING, CONTACT, ACCOUNT or a folder code 2/3/4), followed by that type's fields.
 */
public final class RecordStoreCache {
	/**
	 * The one open handle that every static method shares; reopenStore replaces it with a fresh
	 * handle after writes and deletes.
	 */
	private static RecordStore recordStore = null;
	private static RecordStoreCache instance = null;
	/**
	 * Name of the RMS store; reset and the constructor's recovery paths delete and recreate the
	 * store under this name.
	 */
	private static String cacheName = "mmail311";
	/**
	 * Cache of the eleven 14x13 icons that getIcon cuts from one image strip, each filled on first
	 * use.
	 */
	private static Image[] icons;
	
	static {
		// Must run before the readRecord calls below, because the constructor opens recordStore
		// and seeds the language record with "en" when it is absent. If the stored value is not
		// en, pl or de, no table is loaded and strings stays null.
		instance = new RecordStoreCache();
		icons = new Image[11];
		if (((String) readRecord(RecordStoreCache.LANG_KEY)).equals("en")) {
			loadLanguage("en");
		} else if (((String) readRecord(RecordStoreCache.LANG_KEY)).equals("pl")) {
			loadLanguage("pl");
		} else if (((String) readRecord(RecordStoreCache.LANG_KEY)).equals("de")) {
			loadLanguage("de");
		}		
	}
	
	/**
	 * Deletes the whole store and lets the constructor recreate and seed records 1 to 10. It then
	 * writes the saved value back over the newly generated one. Returns false if any step throws.
	 */
	public static boolean reset() {
		// the SERVER_KEY record is kept across the reset
		try {
			Object o = readRecord(SERVER_KEY);
			if (null != recordStore) {
				recordStore.closeRecordStore();
			}
			RecordStore.deleteRecordStore(cacheName);
			recordStore = null;
			instance = new RecordStoreCache();
			writeRecord(STRING, SERVER_KEY, o);
			return true;
		} catch (Exception e) {
			return false;
		}
		
		
	}
	
	/**
	 * Type tags, written as the first int of each record. 2, 3 and 4 are folder codes for message
	 * records; 4 has the same value as F_INBOX, but loadAll files it under the saved list.
	 */
	static final int CONTACT = 1;
	
	static final int ACCOUNT = 6;
    static final int F_OUTBOX = 3;
    static final int F_INBOX = 4;
    static final int F_SENT = 2;
    static final int STRING = 0;
	
	/**
	 * These are record ids, not type tags: the settings slots the constructor seeds, each holding
	 * a STRING record.
	 */
	static final int CHUNK_KEY = 3;
	static final int LANG_KEY = 4;
	static final int SERVER_KEY = 1;
	static final int SERVER2_KEY = 5;
	static final int PAGE_SIZE_KEY = 6;
	
	
	/**
	 * If opening the store or enumerating it fails, the store is deleted and recreated, so a
	 * broken store is replaced by an empty one and all data in it is lost.
	 */
	public RecordStoreCache() {
		
		//Catch for de-initing possibly corrupt RMS
		try {
			if (recordStore == null) recordStore = RecordStore.openRecordStore(cacheName, true);
			
		} catch (Throwable t) {
			//re-initialize the database.
			try {
				RecordStore.deleteRecordStore(cacheName);
			} catch (Exception e) {
				
			}
			try {
			recordStore = RecordStore.openRecordStore(cacheName, true);
			} catch (Exception e) {
				
			}
			
		}
		

		
		try {
			recordStore.enumerateRecords(null, null, false);
		} catch (Throwable t) {
			try {
				if (recordStore != null) recordStore.closeRecordStore();
			} catch (Throwable t2) {
				//ok, close failed, just try to re-open it anyway
			}
			try {
				RecordStore.deleteRecordStore(cacheName);
				recordStore = RecordStore.openRecordStore(cacheName, true);
			} catch (Throwable t3) {
				//no way to recover here
			}
		}
		
		
		// Seeds ids 1 to 10. getRecord throws for a missing id, and only then is a slot created.
		// An empty record is added first so that setRecord(i) has a target; this lines up only
		// when the next id handed out is i, as in a newly created store. Ids 2 and 7 to 10 get an
		// empty string.
		for (int i = 1; i <= 10 ; i++) {		
			Thread.yield();
			try {
				recordStore.getRecord(i);
			} catch (RecordStoreException ok) {
				//the record doesn't exist, create it
				try {
					
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					DataOutputStream dos = new DataOutputStream(baos);
					recordStore.addRecord(null, 0, 0);
					String s = "";
					if (i == CHUNK_KEY) {
						s = "2000";
					} else if (i == LANG_KEY) {
						s = "en";
					} else if (i == SERVER2_KEY) {
						s = "0";
                   } else if (i == SERVER_KEY) {
                                                // The device platform name and the current time in
                                                // milliseconds, each preceded by ##.
                                                s = "##"+ System.getProperty("microedition.platform")  + "##"+ System.currentTimeMillis();
                    } else if (i == PAGE_SIZE_KEY) {
                                                s = "10";
					}
		
					dos.writeInt(STRING);
					dos.writeUTF(s);
					
					recordStore.setRecord(i, baos.toByteArray(), 0, baos.size());
					
				} catch (Exception e) {
		
				}
			}
		}
		
		
		
	}
	
	/**
	 * Rebuilds the in-memory model from scratch. Each of the four hashtables is keyed by account
	 * record id as a Long and becomes the items of one MailboxList. An exception ends the scan
	 * early, but the records read so far are still published.
	 */
	public static void loadAll() {
		
		
		Hashtable savedAccounts = new Hashtable();
		Hashtable outboxAccounts = new Hashtable();
		Hashtable sentAccounts = new Hashtable();
		Hashtable inboxAccounts = new Hashtable();
		Vector contacts = new Vector();
		try {
			RecordEnumeration re = recordStore.enumerateRecords(null, null, false);
			while (re.hasNextElement()) {
				Thread.yield();
				int recordId = re.nextRecordId();
					
				// Skips ids below 1 and records that come back null.
				if (recordId < 1 ) {
					continue;
				}
				byte[] data = recordStore.getRecord(recordId);
				if (data == null) {
					continue;
				}
				
				ByteArrayInputStream bais = new ByteArrayInputStream(data);
				DataInputStream dis = new DataInputStream(bais);
				
				// Records with any other tag, such as the STRING settings, are skipped.
				int typeKey = dis.readInt();
				if (typeKey == CONTACT) { //contact
					// Contacts are kept flat in triples: id, first field, second field. sortByName
					// and addRecord rely on this layout.
					contacts.addElement(Integer.toString(recordId));
					contacts.addElement(dis.readUTF());
					contacts.addElement(dis.readUTF());
				} else if (typeKey == ACCOUNT) {
					Recipient t = readAccount(recordId, dis);
					
					// Each account gets its own copy in all four tables, with a separate message
					// vector. If messages for it were read earlier, the copy keeps those messages.
					for (int k = 0; k < 4; k++) {
						Hashtable ht = null;
						if (k == 0) ht = savedAccounts;
						if (k == 1) ht = outboxAccounts; 
						if (k == 2) ht = sentAccounts;
						if (k == 3) ht = inboxAccounts;
						if (ht.containsKey(new Long(t.storageId))) {
							Recipient tt = (Recipient)ht.get(new Long(t.storageId));
							Recipient t3 = Recipient.copyOf(t);
							t3.messages = tt.messages;
							ht.put(new Long(t.storageId), t3);
						} else {
							Recipient t2 = Recipient.copyOf(t);
							t2.messages = new Vector();
							ht.put(new Long(t.storageId), t2);
						}
					}
					
					
					
				} else if (typeKey == 4 || typeKey == F_OUTBOX || typeKey == F_SENT) { // message
					// Message records carry the account id right after the type tag. Only header
					// fields are read here; addresses and body stay in the store until
					// readMessage.
					int key = dis.readInt();
					Message m = new Message();
                    m = readMessageFields(m, dis, recordId, false);
                   
                    m.folder=typeKey;
                    m.accountId=key;
                    
					Hashtable tmp = null;
					// Folder 4 goes to savedAccounts, 3 to outboxAccounts and 2 to sentAccounts.
					if (m.folder == 4) tmp = savedAccounts;
					if (m.folder == F_OUTBOX) tmp = outboxAccounts;
					if (m.folder == F_SENT) tmp = sentAccounts;
					// A message that arrives before its account gets a placeholder account in the
					// three message tables, but not in the Inbox table.
					if (null == tmp.get(new Long(m.accountId))) {
						// create from key
						for (int k =0; k < 3; k++) {
							Recipient t2 = new Recipient();
							t2.messages = new Vector();
							t2.storageId = m.accountId;
							if (k == 0) {
								savedAccounts.put(new Long(m.accountId), t2);
							} else if (k == 1){
								outboxAccounts.put(new Long(m.accountId), t2);
							} else {
								sentAccounts.put(new Long(m.accountId), t2);
							}
						}
						
					}
					((Recipient)tmp.get(new Long(m.accountId))).messages.addElement(m);
				} 
				
				
			}
		} catch (Exception ex) {
			MMail.showAlert(ex.toString(), 0, null);
		}
			
        Runtime.getRuntime().gc();
        Thread.yield();
        
        sortByName(contacts);
        
        AccountListScreen.contacts = contacts;
        
		// Pairs savedAccounts, outboxAccounts, sentAccounts and inboxAccounts with the saved,
		// outbox, sent and inbox lists in that order. Hashtable order is unspecified, so accounts
		// come in no fixed order, but each account's messages are sorted newest first.
		for (int k =0; k < 4; k++) {
			Thread.yield();
			Hashtable hashtable = null;
			MailboxList menuScreen = null;
			if (k == 0) {
				hashtable = savedAccounts;
				menuScreen = MMail.savedList;
			} else if (k == 1) {
				hashtable = outboxAccounts;
				menuScreen = MMail.outboxList;
			} else if (k == 2) {
				hashtable = sentAccounts;
				menuScreen = MMail.sentList;
			} else if  (k == 3) {
				hashtable = inboxAccounts;
				menuScreen = MMail.inboxList;
			}
			Enumeration e = hashtable.elements();
			menuScreen.items = new Vector();
			
			while (e.hasMoreElements()) {
				Object o = e.nextElement();
				menuScreen.items.addElement(o); 
				sortByDate(((Recipient)o).messages);
			}
			
		}
			
		Runtime.getRuntime().gc();
        Thread.yield();
		return;
		 
			

	}
	
	
	
	/**
	 * Decodes a record by its type tag. A STRING record gives its text, a CONTACT gives {id,
	 * first, second} and an ACCOUNT gives a Recipient. Any other tag, such as a message, falls
	 * through: an empty or missing record gives "", otherwise the raw bytes as a String.
	 * Exceptions are shown as an alert and also fall through.
	 */
	public static Object readRecord(int key) {
		byte[] baa = null;
		
		try {
			
			baa = recordStore.getRecord(key);
			
            //read the type
			if (baa != null) {
				DataInputStream dis = new DataInputStream(new ByteArrayInputStream(baa));
				int type = dis.readInt();
				if (type == STRING) {
					return dis.readUTF();
				} else if (type == CONTACT) {//a contact
                    return new String[] {Integer.toString(key), dis.readUTF(), dis.readUTF()};
				} else if (type == ACCOUNT) {
					return readAccount(key, dis);
				}
			}
			
			
		} catch (Exception ex) {
			MMail.showAlert(ex.toString(), 0, null);
		}
		if (baa == null || baa.length == 0) {
			return "";
		} else {
			return new String(baa);
		}	
	}
	
	/**
	 * Field order must match writeAccount. sortIndex is stored as text, so a non-numeric value
	 * makes parseInt throw NumberFormatException.
	 */
	private static Recipient readAccount(int k, DataInputStream dis) throws IOException {
	    Recipient t = new Recipient();
	    
		t.storageId = k;
		t.name = dis.readUTF();
		t.address = dis.readUTF();
		t.password = dis.readUTF();
		t.incomingServer = dis.readUTF();
		t.userName = dis.readUTF();
		t.outgoingServer = dis.readUTF();
        t.sortIndex = Integer.parseInt(dis.readUTF());
				
		return t;
	}

	
	/**
	 * Overwrites an existing record id, since setRecord needs key to exist already. A null STRING
	 * is stored as "". A null contact or account returns without writing or reopening. A contact
	 * with both fields empty is not written, but the store is still reopened.
	 */
	public static void writeRecord(int type, int key, Object value) {
		if (value == null && type == STRING) {
			value = "";
		} else if (value == null) {
			return;
		}
			
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		
		try {
			if (type == STRING) {
				dos.writeInt(STRING);
				dos.writeUTF((String) value);
				recordStore.setRecord(key, baos.toByteArray(), 0, baos.size());
				
			} else if (type == CONTACT) {
				// A contact is skipped only when both fields are empty.
				if (((String[])value)[0].length() != 0 || ((String[])value)[1].length() != 0) {
					dos.writeInt(CONTACT);
					dos.writeUTF(((String[])value)[0]);
					dos.writeUTF(((String[])value)[1]);
					recordStore.setRecord(key, baos.toByteArray(), 0, baos.size());
				}
				
			} else if (type == ACCOUNT) {
				writeAccount((Recipient)value, dos);
				recordStore.setRecord(key, baos.toByteArray(), 0, baos.size());
			}
		} catch (Exception e) {
				MMail.showAlert(e.toString(), 0, MMail.getMenuList());
		}
		reopenStore();
	}

	
	/**
	 * Returns the new record id, -1 for an empty contact or a failure, and -2 for an unknown type.
	 */
	public static int addRecord(int type, Object value) {
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		
		try {
			// A new contact is added to the end of the cached triples without sorting; the next
			// loadAll sorts it. New accounts are not added to any cached list here.
			if (type == CONTACT) {
				if (((String[])value)[0].length() == 0 && ((String[])value)[1].length() == 0) return -1;
				dos.writeInt(CONTACT);
				dos.writeUTF(((String[])value)[0]);
				dos.writeUTF(((String[])value)[1]);
				int newKey = recordStore.addRecord(baos.toByteArray(), 0, baos.size());
				AccountListScreen.contacts.addElement(Integer.toString(newKey));
				AccountListScreen.contacts.addElement(((String[])value)[0]);
				AccountListScreen.contacts.addElement(((String[])value)[1]);
				return newKey; 
			} else if (type == ACCOUNT) {
				writeAccount((Recipient)value, dos);
				return recordStore.addRecord(baos.toByteArray(), 0, baos.size());
			}
		} catch (Exception e) {
			MMail.showAlert(e.toString(), 0, null);
			return -1;
		}
		return -2;
	}
	
	
	
	/**
	 * Same field order as readAccount.
	 */
	private static void writeAccount(Recipient t, DataOutputStream dos) throws IOException {
		dos.writeInt(ACCOUNT);
		dos.writeUTF(t.name);
		dos.writeUTF(t.address);
		dos.writeUTF(t.password);
		dos.writeUTF(t.incomingServer);
		dos.writeUTF(t.userName);
		dos.writeUTF(t.outgoingServer);
        dos.writeUTF(Integer.toString(t.sortIndex));
	}
	
	
	/**
	 * k is the folder code: 4 is savedList, 3 is outboxList and 2 is sentList. The field order
	 * here must match readMessageFields.
	 */
	private static int saveMessage(int k, int accountId, Message m, boolean overwrite) {
		//find the account
		MailboxList tl = null;
		Recipient t = null;
		if (4 == k) {
			tl = MMail.savedList;
		} else if (3 == k) {
			tl = MMail.outboxList;
		} else if (2 == k) {
			tl = MMail.sentList;
		}
		// If no account matches accountId, t ends as the last one checked.
		Enumeration e = tl.items.elements();
		while (e.hasMoreElements() && ( (t = (Recipient) e.nextElement()).storageId != accountId) );
		
		// tmp holds the record id written and stays 0 until a write succeeds; deletedKey is set
		// only in the store-full path below.
		int tmp = 0;
		int deletedKey = -1;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			// Layout: folder, account id, subject, read, truncated, timestamp, uid, one byte each
			// for the three address counts, the addresses, from, origSize, attachments, body. A
			// null timestamp is saved as the current time and a null uid as "".
			dos.writeInt(k);
			dos.writeInt(accountId);
			dos.writeUTF(m.subject);
			dos.writeBoolean(m.read);
			dos.writeBoolean(m.truncated);
			dos.writeLong(m.timestamp == null ? System.currentTimeMillis() : m.timestamp.longValue());
			dos.writeUTF(m.uid == null ? "" : m.uid);
			//write addresses list lengths
			dos.writeByte(m.toAddresses.size());
			dos.writeByte(m.ccAddresses.size());
			dos.writeByte(m.bccAddresses.size());
			writeAddresses(dos, m.toAddresses);
			writeAddresses(dos, m.ccAddresses);
			writeAddresses(dos, m.bccAddresses);
			dos.writeUTF(m.from);
			dos.writeInt(m.origSize);
			if (m.attachments == null) {
				dos.writeUTF("H");
			} else {
				dos.writeUTF(m.attachments);
			}
			dos.writeUTF(m.text);
			//check if the message is already stored in the account
			if (m.storageId == 0 && k == 4 && m.uid != null && m.uid.length() > 0) {
				for (int i = 0; i < t.messages.size(); i++) {
					Message m2 = (Message) t.messages.elementAt(i);
					if (m.uid.equals(m2.uid)
							&& m.subject != null && m.subject.equals(m2.subject)) {
						m.storageId = m2.storageId;	
					}
				}
			}
			// storageId 0 means the message has never been stored.
			if (m.storageId == 0) {
				tmp = recordStore.addRecord(baos.toByteArray(), 0, baos.size());
			} else {
				recordStore.setRecord(m.storageId, baos.toByteArray(), 0, baos.size());
				tmp = m.storageId;
			}
		} catch (RecordStoreFullException er) {
			// When an update does not fit, a stripped copy (empty body, seen, no format) is saved
			// as a new record and the old record is deleted. The old id is kept in deletedKey so the
			// cached list puts the copy in its place.
			if (!overwrite && m.storageId != 0) {
				//that was an update and we can't overwrite it (limit exceeded). so create a new one to take its place.
				deletedKey = m.storageId;
				m.storageId = 0;
				m.text = "";
				m.read = true;
				m.attachments = null;
				// The recursive call passes overwrite true, so a second full store does not
				// recurse again, and that call leaves the cached list alone.
				m.storageId = saveMessage(k, accountId, m, true);
				if (m.storageId > 0 && m.storageId != deletedKey) {
					deleteRecord(deletedKey);
				}
			}
			MMail.showAlert(getString(75), 2, MMail.getMenuList());
			return -1;
		} catch (Exception er) {
			MMail.showAlert(er.toString(), 2, MMail.getMenuList());
			return -1;
		} finally {
		
			// Runs on success and on both failure paths. With overwrite false, the cached list
			// gets a copy without the body. An entry with the same id is replaced, or the entry
			// with deletedKey after a store-full retry; a new message goes to the front. Example:
			// updating record 42 hits a full store, the stripped copy is saved as 57 and 42 is
			// deleted. The cached entry 42 is then replaced by the copy with id 57, while the
			// method returns -1.
			if (!overwrite) {
				Message m2 = new Message();
				Message.copyFrom(m, m2);
				m2.text = null;
				
				if (m2.storageId != 0) {
					for (int i = 0; i < t.messages.size(); i++) {
						Message m3 = (Message) t.messages.elementAt(i);
						if (deletedKey != -1 && m3.storageId == deletedKey) {
							t.messages.setElementAt(m2, i);
							continue;
						} else if (m3.storageId == m.storageId) {
							t.messages.setElementAt(m2, i);
						}
					}
				} else if (tmp != 0) {
					m2.storageId = tmp;
					t.messages.insertElementAt(m2, 0);
				}
			}
			reopenStore();
		}
			
		return tmp;
	}
	
	/**
	 * Always passes overwrite false, so the cached list of the matching account is updated along
	 * with the store.
	 */
	public static int saveMessageNew(int k, int accountId, Message m) {
		return saveMessage(k, accountId, m, false);
		
	}
	
	/**
	 * Writes only the strings; saveMessage writes the three counts before calling this.
	 */
	private static void writeAddresses(DataOutputStream dos, Vector v) throws Exception {
		Enumeration e = v.elements();
		while (e.hasMoreElements()) {
			dos.writeUTF((String) e.nextElement());
		}
			
	}
	
	/**
	 * Returns null for a record that is not a message. If reading fails, the alert is shown and
	 * the partly filled Message is returned instead of null.
	 */
	public static Message readMessage(int key, boolean fillRecipients) {
		byte[] baa = null;
		Message m = new Message();
		try {
			baa = recordStore.getRecord(key);
			if (baa != null) {
				DataInputStream dis = new DataInputStream(new ByteArrayInputStream(baa));
				m.folder = dis.readInt();
				if (m.folder == 4 || m.folder == F_OUTBOX || m.folder == F_SENT) {
    				m.accountId = dis.readInt();
    				m= readMessageFields(m, dis, key, fillRecipients);

    				return m;
    			} 
				return null;
			} 
		} catch (Exception e) {
			MMail.showAlert(e.toString(), 0, null);
		} 
	
		
		return m;
	}
	/**
	 * Reads the fields that follow the folder and account id. Without fillAddresses it stops after
	 * uid and leaves from, addresses, size, attachments and body as a new Message has them;
	 * loadAll passes false so that only headers are held in memory.
	 */
	private static Message readMessageFields(Message m, DataInputStream dis, int recordId,
			boolean fillAddresses) throws Exception {
		
		m.storageId = recordId;
		m.subject = dis.readUTF();
		m.read = dis.readBoolean();
		m.truncated = dis.readBoolean();
		m.timestamp = new Long(dis.readLong());
		m.uid = dis.readUTF();
		
		
		
		
		if (fillAddresses) {
			// All three counts come before any address, matching the order saveMessage writes.
			byte to = dis.readByte();
			byte cc = dis.readByte();
			byte bcc = dis.readByte();
			int i =0;
			for (i =0; i < to; i++) {
				String email = dis.readUTF();
				m.toAddresses.addElement(email);
			}
			for (i =0; i < cc; i++) {
				String email = dis.readUTF();
				m.ccAddresses.addElement(email);
			}
			for (i =0; i < bcc; i++) {
				String email = dis.readUTF();
				m.bccAddresses.addElement(email);
			}
			m.from = dis.readUTF();
			m.origSize = dis.readInt();
			m.attachments = dis.readUTF();
			m.text = dis.readUTF();
			return m;
		} else {
			return m;
		}
		
	}

	public static String countLabel(int k, Vector vector) {
		// The Inbox gets no count. For 3 items the label is " (3)".
		if (k == F_INBOX) {
			return "";
		}
		// Counts by walking the vector, so the result equals vector.size().
		int total = 0;
		for (int i =0; i < vector.size(); i++) {
			vector.elementAt(i);
			
			total++;
		}
		return new StringBuffer(32).append(" (").append(total).append(")").toString();
	}
	
	
	/**
	 * Sorts newest first. Each pass moves an element one place forward when it is newer than the
	 * one before it, and passes repeat until one makes no move. For timestamps 1, 3, 2 the first
	 * pass gives 3, 1, 2 and then 3, 2, 1.
	 */
	private static void sortByDate(Vector v) {
		if (v.size() == 0) return;
		boolean actionFlag = true;
		while(actionFlag) {
			actionFlag = false;
			for (int i =0; i < v.size() - 1; i++ ) {
				if (((Message) v.elementAt(i+1)).timestamp > ((Message)v.elementAt(i)).timestamp) {
					v.insertElementAt(v.elementAt(i+1), i);
					v.removeElementAt(i+2);
					actionFlag = true;
				}
			}
		}
	}

	
	/**
	 * Sorts contact triples in ascending order, ignoring case. The second field is compared, or
	 * the third when the second is empty. For i = 0, elements 4/5 of the next triple are compared
	 * with elements 1/2 of the current one. When they are out of order, the next triple is moved
	 * in front of the current one.
	 */
	private static void sortByName(Vector v) {
		boolean actionFlag = true;
		while (actionFlag) {
			actionFlag = false;
			// With fewer than two triples the loop does not run.
			for (int i =0; i < (v.size() / 3) -1; i++) {
				String firstOne = ((String)v.elementAt((3*i)+1+3)).length() == 0 ? (String)v.elementAt((3*i)+1+4) : (String)v.elementAt((3*i)+1+3);
				String secondOne = ((String)v.elementAt((3*i)+1)).length() == 0 ? (String)v.elementAt((3*i)+1+1) : (String)v.elementAt((3*i)+1);
						
				if (firstOne.toUpperCase().compareTo(secondOne.toUpperCase()) < 0) {
					// Each insert shifts the rest one place to the right, so the source index
					// grows by one each time. For i = 0, the next triple's id, first and second
					// fields are taken from 3, 5 and 7, and after the three inserts its old copies
					// sit at 6, 7 and 8, all removed at index 6.
					v.insertElementAt(v.elementAt((3*i)+1+2), (3*i));
					v.insertElementAt(v.elementAt((3*i)+1+4), (3*i)+1);
					v.insertElementAt(v.elementAt((3*i)+1+6), (3*i)+2);
					v.removeElementAt((3*i)+1+5);
					v.removeElementAt((3*i)+1+5);
					v.removeElementAt((3*i)+1+5);
					actionFlag = true;
				}
			}
		}
	}

	

	
	
	/**
	 * Folder 7 selects the saved list. The message is dropped from that list's cached message
	 * screen, its record is deleted, and the screen rebuilt from the list is returned.
	 */
	public static MessageListScreen2 removeFromFolder(int key, int folder) {
		
		//remove message from folder
		MailboxList ml = null;
		if (folder == F_INBOX) {
			ml = MMail.inboxList;
		} else if (folder == F_OUTBOX) {
			ml = MMail.outboxList;
		} else if (folder == F_SENT) {
			ml = MMail.sentList;
		} else if (folder == 7) {
			ml = MMail.savedList;
		}
		for (int i = 0; i < ml.messageList.items.size(); i++) {
			Message m = (Message)ml.messageList.items.elementAt(i);
			if (m.storageId == key) {
				ml.messageList.items.removeElementAt(i);
			}
		}
		//delete from record store
		deleteRecord(key);
		
		return ml.rebuildMessageList(false);
	}
	
	/**
	 * Falls back to 2000 when the setting is missing or not a number.
	 */
	public static int getChunkSize() {
		int i = 2000;
		try {
			i = Integer.parseInt((String) readRecord(CHUNK_KEY));
		} catch (Exception e) {
			//do nothing
		}
		return i;
	}
	
	/**
	 * Deletes the record of each Message in v and reopens the store after each. A failure is shown
	 * and the loop continues; v is emptied afterwards.
	 */
	public static void deleteRecords(Vector v) {
		if (v != null && !v.isEmpty()) {
			for (int i = 0; i < v.size(); i++) {
				try {
					recordStore.deleteRecord(((Message) v.elementAt(i)).storageId);
					reopenStore();
				} catch (Exception e) {
					MMail.showAlert(e.toString(), 0, null);
				}
			}
		}
		if (v != null) {
			v.removeAllElements();
		}
	}
	
	public static void deleteRecord(int key) {
		// deleting an account also deletes its messages
		try {
			
			// readRecord returns a String or array for messages and contacts, so for those only
			// the record itself is deleted.
			Object o = readRecord(key);
			// For an account, every message record (type 2, 3 or 4) whose account id matches is
			// deleted first, then the account record itself.
			if (o instanceof Recipient) {
				Recipient t = (Recipient) o;
				RecordEnumeration re = 	recordStore.enumerateRecords(null, null, false);
				while (re.hasNextElement()) {
					int recordId = re.nextRecordId();
					
					if (recordId < 1 ) {
						continue;
					}

					byte[] data = recordStore.getRecord(recordId);
					if (data == null) {
						continue;
					}
					
					ByteArrayInputStream bais = new ByteArrayInputStream(data);
					DataInputStream dis = new DataInputStream(bais);
					
                    int type = dis.readInt();
					// The account id is read only for message types, because && short-circuits.
					if ((type == 2 || type == 4 || type == 3) && dis.readInt() == t.storageId) {
						recordStore.deleteRecord(recordId);
					}
				}
			}
			recordStore.deleteRecord(key);
			
			reopenStore();
		} catch (RecordStoreException e) {
			MMail.showAlert(e.toString(), 0, null);
		} catch (Exception e) {
			MMail.showAlert(e.toString(), 0, null);
		
		}
		
        Runtime.getRuntime().gc();
        Thread.yield();
	}
	

	/**
	 * key selects one 14x13 icon from a vertical strip. Drawing the strip at y = 13*(key-11) in a
	 * 14x13 image shows icon number 11-key from the top, so key 9 draws at y = -26, keeps rows 26
	 * to 38 and is cached in icons[2]. With 11 slots, key must be 1 to 11. A load failure is
	 * swallowed and null is returned, and the load is tried again on the next call.
	 */
	public static Image getIcon(int key) {
		if (icons[11 - key] == null) {
			try {
				Image img = Image.createImage("/res/all7.png");
				Image img2 = Image.createImage(14,13 );
				Graphics g = img2.getGraphics();
				g.drawImage(img, 0, 13 * (key - 11), Graphics.TOP | Graphics.LEFT);
				icons[11 - key] = Image.createImage(img2);
			} catch (Exception e) {
				
			}
		}
		return icons[11 - key];
	}



    /**
     * Replaces the current table at once, then reads the resource byte by byte. Digits before '='
     * build the key, so "75=" gives 7 and then 75; after '=' each byte becomes one char of the
     * text. A line end stores the entry unless the key is already present, so the first entry for
     * a key wins. An empty line, or the second half of \r\n, maps key 0 to "" if key 0 is absent.
     */
    public static void loadLanguage(String lang) {
    	String fileName = "/res/" + lang + ".lang";
    	DataInputStream isr = new DataInputStream(instance.getClass().getResourceAsStream(fileName));
        Hashtable hashtable = new Hashtable();
    	strings = hashtable;
    	// lines are "<number>=<text>"
    	int key = 0;
    	int multi = 1;
    	StringBuffer sb = new StringBuffer();
    	while (true) {
    		int read = 0;
    		try {
    		 read =  isr.read();
    		} catch (IOException ignore) {
    			continue;
    		}
    		if (read == '\r' || read == '\n') {
    			if (!hashtable.containsKey(new Integer(key))) {
        			hashtable.put(new Integer(key), sb.toString());
        		}
    			key = 0;
    			sb = new StringBuffer();
    			multi = 1;
    		} else if (read == '=') {
    			multi = 0;
    		} else if (read == -1) {
    			if (!hashtable.containsKey(new Integer(key))) {
        			hashtable.put(new Integer(key), sb.toString());
        		}
    			break;
    		} else if (multi > 0) {
    			key = (key * 10) + (read - '0');
    			multi = multi * 10;
    		} else {
    			sb = sb.append((char)read);
    		}
    	}
    	try {
    		isr.close();
    	} catch (IOException ignore) {
    	}
    }
    
    /**
     * Returns null for a key that is absent from the loaded table.
     */
    public static String getString(int i) {
    	return (String) strings.get(new Integer(i));
    }
    
    private static Hashtable strings;

    
    /**
     * Bytes used plus bytes still available, or -1 on failure.
     */
    public static int getTotalSize() {
    	try {
    		return recordStore.getSize() + recordStore.getSizeAvailable();
    	} catch (Exception e) {
    		return -1;
    	}
    }
    
    /**
     * Reopens the store, then reports the bytes still available, or -1 on failure.
     */
    public static int getFreeSize() {
    	try {
    		reopenStore();
    		return recordStore.getSizeAvailable();
    	} catch (Exception e) {
    		return -1;
    	}
    }
    
    /**
     * recordStore is null between the close and the open, so if the open fails it stays null for
     * later calls.
     */
    private static void reopenStore() {
    	try {
		recordStore.closeRecordStore();
		recordStore = null;
		recordStore = RecordStore.openRecordStore(cacheName, true);
		} catch (Exception e) {
			MMail.showAlert(e.toString(), 0, null);
		}
    }

}
