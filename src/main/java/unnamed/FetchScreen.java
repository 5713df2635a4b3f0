/*
 * Shows an animated progress gauge while a worker thread does mail or account work, then leaves
 * for a return screen. Each constructor starts run, which animates the gauge; the first two also
 * start a worker. That worker does account maintenance, or fetches a message list or one message
 * body, or sends a message through a MailConnection. The shared stopped flag ends the animation,
 * and exitTo and exitWithMessage act only while it is still false, so the first of worker or
 * cancel to finish switches screens. Workers may swap returnScreen for a rebuilt list before
 * leaving.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;

import x.MMail;

public final class FetchScreen extends Form implements CommandListener, Runnable {

    private Command cancelCommand = new Command(RecordStoreCache.getString(51), Command.CANCEL, 1);
    private Gauge progressGauge;
    /**
     * Held so a second thread exists beside the animation thread started from the same
     * constructor.
     */
    private Thread worker;
    private boolean stopped = false;
    private Displayable returnScreen;
    public MailConnection mail;
    public boolean cancelled = false;
    private int chunkSize;

    /**
     * Account maintenance: -2 adds the account, -1 updates it, -3 deletes its
     * stored messages, any other value removes the account with that id.
     */
    public FetchScreen(Displayable returnScreen, Recipient recipient, int action) {
        super(null);
        this.returnScreen = returnScreen;
        this.progressGauge = new Gauge(RecordStoreCache.getString(94), false, 60, 0);
        append(this.progressGauge);
        addCommand(this.cancelCommand);
        setCommandListener(this);
       // The animation thread starts before the worker, so the gauge moves while the work runs.
       new Thread(this).start();
       this.worker = new Thread(new Runnable(){

           public final void run() {
               // the caller shows this screen after the constructor: wait for it, so that the
               // return screen shown at the end is not covered by it
               while (!isShown() && !stopped) Thread.yield();
               // A null recipient only reloads all stored data; the settings reload below is
               // skipped in that case.
               if (recipient == null) {
                   RecordStoreCache.loadAll();
               } else {
               if (action == -2) {
                   // The new record id is stored in the recipient. Each of the four mailbox lists
                   // then gets its own copy with an empty message vector, so the lists never share
                   // one message vector.
                   recipient.storageId = RecordStoreCache.addRecord(RecordStoreCache.ACCOUNT, recipient);
                   MailboxList mailboxList = null;
                   for (int i = 0; i < 4; i++) {
                       if (i == 0) {
                           mailboxList = MMail.inboxList;
                       } else if (i == 1) {
                           mailboxList = MMail.sentList;
                       } else if (i == 2) {
                           mailboxList = MMail.outboxList;
                       } else if (i == 3) {
                           mailboxList = MMail.savedList;
                       }
                       Recipient account = Recipient.copyOf(recipient);
                       account.messages = new Vector();
                       mailboxList.items.addElement(account);
                       mailboxList.refresh();
                   }
                   } else if (action == -1) {
                       // After rewriting the record, the six editable fields are copied onto every
                       // account copy with the same storage id in all four lists; their messages
                       // are left untouched.
                       RecordStoreCache.writeRecord(RecordStoreCache.ACCOUNT, recipient.storageId, recipient);
                       Enumeration e = null;
                       for (int i = 0; i < 4; i++) {
                           if (i == 0) {
                               e = MMail.inboxList.items.elements();
                           } else if (i == 1) {
                               e = MMail.sentList.items.elements();
                           } else if (i == 2) {
                               e = MMail.outboxList.items.elements();
                           } else if (i == 3) {
                               e = MMail.savedList.items.elements();
                           }
                           while (e.hasMoreElements()) {
                               Recipient account = (Recipient)e.nextElement();
                               if (account.storageId == recipient.storageId) {
                                   account.name = recipient.name;
                                   account.address = recipient.address;
                                   account.incomingServer = recipient.incomingServer;
                                   account.password = recipient.password;
                                   account.userName = recipient.userName;
                                   account.outgoingServer = recipient.outgoingServer;
                               }
                           }
                       }
                   } else if (action == -3) {
                       // In this case returnScreen must be a MailboxList; it is replaced by its
                       // rebuilt message list, which is then shown.
                       RecordStoreCache.deleteRecords(recipient.messages);
                       MailboxList list2 = (MailboxList)returnScreen;
                       FetchScreen.this.returnScreen = list2.rebuildMessageList(true);
                   } else {
                   // Removal matches recipient.storageId, not the action value. Each list loses at
                   // most its first matching copy, and the stored record is deleted once, on the
                   // inbox pass (i == 0).
                   MailboxList mailboxList = null;
                   for (int i = 0; i < 4; i++) {
                       if (i == 0) {
                           mailboxList = MMail.inboxList;
                       } else if (i == 1) {
                           mailboxList = MMail.sentList;
                       } else if (i == 2) {
                           mailboxList = MMail.outboxList;
                       } else if (i == 3) {
                           mailboxList = MMail.savedList;
                       }
                       int j = 0;
                       Vector items = mailboxList.items;
                       while (j < items.size()) {
                           Recipient account = (Recipient)items.elementAt(j);
                           if (account.storageId != recipient.storageId) { j++; continue; }
                           items.removeElementAt(j);
                           if (i == 0) {
                               RecordStoreCache.deleteRecord(recipient.storageId);
                           }
                           break;
                       }
                       mailboxList.refresh();
                   }
                   }
                   if (action != -3) {
                   // For every recipient action except -3, returnScreen must be a SettingsForm so
                   // the account list can be reloaded.
                   SettingsForm list = (SettingsForm)returnScreen;
                   list.reloadAccounts();
                   }
                   }
                   // Setting stopped ends the gauge animation; the return screen is shown only
                   // when one was given.
                   stopped = true;
                   if (FetchScreen.this.returnScreen != null) {
                       MMail.show(FetchScreen.this.returnScreen);
                   }
                }

        });
       this.worker.start();
    }

    /**
     * With fetch true the worker lists messages, or downloads one body when message is non-null;
     * otherwise it sends message. chunkSize is kept for downloadMessage.
     */
    public FetchScreen(Displayable returnScreen, int chunkSize, boolean keepCopy, Message message, Recipient account, int pageOffset, boolean fetch) {
        super(null);
        this.returnScreen = returnScreen;
        this.chunkSize = chunkSize;
        addCommand(this.cancelCommand);
        setCommandListener(this);
        if (fetch) {
            this.progressGauge = new Gauge(RecordStoreCache.getString(52), false, 60, 0);
        } else {
            this.progressGauge = new Gauge(RecordStoreCache.getString(53), false, 60, 0);
        }
        append(this.progressGauge);
        new Thread(this).start();
        this.worker = new Thread(new Runnable() {

            public final void run() {
                if (fetch) {
                    fetchList(message, account, pageOffset);
                    return;
                }
                syncMessage(message, keepCopy, account);
            }
        });
        this.worker.start();
    }

    /**
     * Only the animation runs here; with no worker, the caller ends it through showResult or stop.
     */
    public FetchScreen(Displayable returnScreen) {
        super(null);
        this.returnScreen = returnScreen;
        this.progressGauge = new Gauge( RecordStoreCache.getString(52), false, 60, 0);
        append(this.progressGauge);
        addCommand(this.cancelCommand);
        setCommandListener(this);
        new Thread(this).start();
    }

    public final void stop() {
        this.stopped = true;
    }

    /**
     * The value bounces between 0 and 60 one step every 500 ms, so a full sweep up takes 30
     * seconds; the first value shown is 1, and the direction flips after 60 and after 0 are
     * reached.
     */
    public final void run() {
        int i = 0;
        boolean progressIncrease = true;
        while (!this.stopped) {
            if (progressIncrease) {
                i++;
            } else {
                i--;
            }
            if (this.progressGauge != null) this.progressGauge.setValue(i);
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) { }
            if (i == 60) {
                progressIncrease = false;
            } else if (i == 0) {
                progressIncrease = true;
            }
        }
        Runtime.getRuntime().gc();
        Thread.yield();
    }

    private void fetchList(Message message, Recipient account, int pageOffset) {
        String login = (String)RecordStoreCache.readRecord(1);
        // readRecord(1) supplies the login string that is passed to the connection and checked for
        // "##" below.
        mail = new MailConnection("http://service.example/gateway/api3", login, (String)RecordStoreCache.readRecord(RecordStoreCache.LANG_KEY));
        if (this.stopped) {
            return;
        }
        Enumeration list;
        try {
            if (message != null) {
                downloadMessage(message, mail, account);
                return;
            } else {
                int pageSize = 10;
                try {
                    // A missing or unparsable stored page size leaves the default of 10.
                    pageSize = Integer.parseInt(RecordStoreCache.readRecord(RecordStoreCache.PAGE_SIZE_KEY).toString());
                } catch (Exception ex) {}
                list = mail.listMessages(account.incomingServer, account.userName, account.password, pageOffset, pageSize);
            }
        } catch (IOException e) {
            exitWithMessage(RecordStoreCache.getString(54), 0, this.returnScreen);
            reportResult(mail);
            return;
        } finally {
            // Runs on success and after an IOException alike: the returned user agent is stored
            // only when the login contains "##" and the agent is non-empty, and the expiry is
            // always refreshed.
            if (login.indexOf("##") != -1 && !mail.userAgent.equals("")) {
                RecordStoreCache.writeRecord(0, 1, this.mail.userAgent);
            }
            updateExpiry(mail);
        }
        if (this.stopped) {
            return;
        } else if (mail.total > 0) {
            append(RecordStoreCache.getString(78) + mail.total);
        }
        // The saved-folder copy of the same account is looked up so fetched messages can be
        // matched with ones already stored.
        Recipient folder = null;
        for (int i = 0; i < MMail.savedList.items.size(); i++) {
            Recipient r = (Recipient)MMail.savedList.items.elementAt(i);
            if (r.storageId == account.storageId) {
                folder = r;
                break;
            }
        }
        Message msg2;
        int count = 0;
        while (list.hasMoreElements()) {
            msg2 = (Message)list.nextElement();
            // The inbox message list is cleared only when the first message arrives, so an empty
            // result leaves the previous page in place.
            if (count == 0) {
                MMail.inboxList.messageList.items.removeAllElements();
                MMail.inboxList.messageList.pageOffset = pageOffset;
            }
            count++;
            // keep the local id and read state of messages already stored for this account
            for (int i = 0; folder != null && folder.messages != null && i < folder.messages.size(); i++) {
                Message msg3 = (Message)folder.messages.elementAt(i);
                // A match needs the same uid and a non-null subject equal to the stored one; the
                // fetched message then takes the stored id and counts as read.
                if (msg2.uid.equals(msg3.uid) && msg2.subject != null && msg2.subject.equals(msg3.subject)) {
                    msg2.storageId = msg3.storageId;
                    msg2.read = true;
                    break;
                }
            }
            MMail.inboxList.messageList.items.addElement(msg2);
        }
        if (count == 0) {
            exitWithMessage(RecordStoreCache.getString(55), 1, this.returnScreen);
        } else {
            this.returnScreen = MMail.inboxList.rebuildMessageList(false);
            exitTo(this.returnScreen);
        }
        reportResult(mail);
    }

    public final void showResult(MailConnection mail, Displayable r) {
        this.returnScreen = r;
        reportResult(mail);
    }

    /**
     * Sets stopped first, which ends the animation. A non-empty status is parsed as an index into
     * the localized strings; otherwise any error message is shown as is, over returnScreen.
     */
    private void reportResult(MailConnection mail) {
        this.stopped = true;
        if (mail.status != null && mail.status.length() > 0) {
            MMail.showAlert(RecordStoreCache.getString(Integer.parseInt(mail.status)), 0, this.returnScreen);
        } else if (mail.errorMessage != null && mail.errorMessage.length() > 0) {
            MMail.showAlert(mail.errorMessage, 2, this.returnScreen);
        }
        Runtime.getRuntime().gc();
        Thread.yield();
    }

    private void downloadMessage(Message message, MailConnection mail, Recipient account) {
        // The fetch starts at the length of the text already held, so each call appends the next
        // chunk of at most chunkSize to message.text.
        Message msg2 = mail.fetchText(account.incomingServer, account.userName, account.password, message.uid, message.text.length(), this.chunkSize);
        if (msg2 != null) {
            boolean truncated;
            // The list is rebuilt when this fetch completes a previously truncated message or the
            // message was unread before, because either change alters its row.
            truncated = (message.truncated && !msg2.truncated) || !message.read;
            message.text += msg2.text;
            message.attachments = msg2.attachments;
            message.read = true;
            message.truncated = msg2.truncated;
            if (stopped) {
                return;
            }
            // returnScreen must be a MessageListScreen2 here; only list type 7 saves the message
            // into folder 4, and type 4 decides which list is rebuilt and used by the detail form.
            MessageListScreen2 list1 = (MessageListScreen2)this.returnScreen;
            int type = list1.listType;
            if (type == 7) {
                RecordStoreCache.saveMessageNew(4, account.storageId, message);
            }
            if (truncated) {
                if (type == 4) {
                    this.returnScreen = MMail.inboxList.rebuildMessageList(true);
                } else {
                    this.returnScreen = MMail.savedList.rebuildMessageList(true);
                }
            }
            exitTo(new MessageDetailForm(message, type == 4 ? MMail.inboxList.messageList : MMail.savedList.messageList, account));
        } else {
            exitTo(this.returnScreen);
        }
        reportResult(mail);
    }

    // stores the time until which the service result is valid; resultCode counts days
    public static void updateExpiry(MailConnection mail) {
        // resultCode counts days: for 3 the stored time is now plus 259,200,000 ms.
        RecordStoreCache.writeRecord(0, 5, Long.toString(System.currentTimeMillis() + mail.resultCode * 86400000L));
    }

    private void syncMessage(Message message, boolean keepCopy, Recipient account) {
        String login = (String)RecordStoreCache.readRecord(1);
        mail = new MailConnection("http://service.example/gateway/api3", login, (String)RecordStoreCache.readRecord(RecordStoreCache.LANG_KEY));
        if (stopped) {
            return;
        }
        // A false result from submitMessage means the message is kept for a later resend.
        boolean resendLater = !mail.submitMessage(message, account.outgoingServer, account.incomingServer, account.password);
        if (login.indexOf("##") != -1 && !mail.userAgent.equals("")) {
            RecordStoreCache.writeRecord(0, 1, mail.userAgent);
        }
        updateExpiry(mail);
        this.returnScreen = MMail.getMenuList();
        if (!resendLater) {
            // The old id is read before storageId is zeroed, so the kept copy is saved as a new
            // record in folder 2 and the original is removed from folder 3.
            int draftId = message.storageId;
            if (keepCopy) {
                message.storageId = 0;
                RecordStoreCache.saveMessageNew(2, account.storageId, message);
            }
            if (draftId != 0) {
                RecordStoreCache.removeFromFolder(draftId, 3);
            }
            exitWithMessage(RecordStoreCache.getString(56), 1, this.returnScreen);
        } else {
            // On failure the message goes to folder 3, the same folder a successful send removes
            // its original from.
            RecordStoreCache.saveMessageNew(3, account.storageId, message);
            exitWithMessage(RecordStoreCache.getString(57), 0, this.returnScreen);
        }
        reportResult(mail);
    }

    /**
     * The stopped check lets only the first caller close the connection and change screens; later
     * calls do nothing.
     */
    private void exitTo(Displayable r) {
        if (!this.stopped) {
            this.stopped = true;
            if (mail != null) mail.close();
            MMail.show(r);
        }
    }

    private void exitWithMessage(String message, int msgType, Displayable r) {
        if (!this.stopped) {
            this.stopped = true;
            if (mail != null) mail.close();
            MMail.showAlert(message, msgType, r);
        }
    }

    /**
     * Cancel leaves at once through exitTo; the worker keeps running, but its own exitTo and
     * exitWithMessage calls then do nothing because stopped is already set.
     */
    public final void commandAction(Command c, Displayable d) {
        if (c == this.cancelCommand) {
            exitTo(this.returnScreen);
            this.cancelled = true;
        }
    }
}
