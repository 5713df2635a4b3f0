/*
 * Shows one folder's messages as an implicit list that pages through the shared items vector
 * pageSize rows at a time. The constructor picks commands by list type, then appends rows in a
 * fixed order: a leading row for type 3 on the first window, a previous row, the message rows of
 * the current window, and a next row. commandAction maps the selected row back to an item index
 * using that same layout. Local paging changes windowEnd and pageIndex and asks the matching
 * MailboxList in MMail to rebuild, while type 4 lists also page through server chunks via
 * FetchScreen and pageOffset.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import x.MMail;

/**
 * MessageListScreen2
 * Ekran listy wiadomosci.
 */
public final class MessageListScreen2 extends List implements CommandListener {

    /**
     * Added on every list type; neither it nor the list's implicit select is tested by name, so
     * both fall through to the row handling at the end of commandAction.
     */
    private Command openCommand;  
    private Command backCommand;
    private Command deleteAllCommand;
    /**
     * Delete commands exist only for types other than 4 with at least one item; otherwise they
     * stay null and never match a command.
     */
    private Command deleteCommand;
    /**
     * Created only on type 4 lists.
     */
    private Command checkMailCommand;
    /** Wyswietlenie nastepnej strony, gdy biezaca strona jest pelna. */
    private Command nextPageCommand;
    /** Wyswietlenie poprzedniej strony, o ile aktualna to nie pierwsza. */
    private Command prevPageCommand;

    /**
     * Every message of the folder as Message objects; only the slice from windowEnd - pageSize up
     * to windowEnd is shown. Delete all passes this same vector on.
     */
    public Vector items;
        
    private MailboxList parentFolder;
    public Recipient account;

    /**
     * Chooses commands and row layout. Type 4 gets check mail and server paging, and type 3 gets
     * the leading row and draft editing. commandAction rebuilds through inboxList, outboxList or
     * savedList for types 4, 3 and 7, and through sentList for any other type.
     */
    public int listType;

    /**
     * Static, so the value read by any constructor applies to every screen, including the index
     * arithmetic in commandAction; 7 stays if the stored value can't be read or parsed.
     */
    private static int pageSize=7;

    /**
     * True only when no row at all was appended and the placeholder row is shown; select then
     * reloads a type 4 list and does nothing on other types.
     */
    public boolean empty;
    /**
     * Created for the first message opened and reused afterwards through setMessage.
     */
    private MessageDetailForm detailForm;
    /**
     * Server offset of the loaded chunk on type 4 lists. Next and previous fetch from pageOffset
     * plus or minus pageSize, and previous is offered only when pageOffset is above 0.
     */
    public int pageOffset = 0;

    /**
     * Koniec okna wyswietlanych pozycji listy.
     */
    public int windowEnd;
    /**
     * Count of windows before the current one; on type 3, pageIndex 0 also means the leading row
     * is shown and loc is shifted by one in commandAction.
     */
    public int pageIndex;
    
    /**
     * Buduje ekran listy wiadomosci.
     */
    public MessageListScreen2(
            int listType,
            MailboxList parentFolder,
            Recipient account,
            Vector items, int lastWindowEnd, int lastPageIndex, boolean keepWindow, int offset)
    {
        super(null, List.IMPLICIT);
        pageOffset = offset;
        try {
            // Any exception, including a missing record, leaves pageSize at its previous value.
            pageSize = Integer.parseInt(RecordStoreCache.readRecord(RecordStoreCache.PAGE_SIZE_KEY).toString());
        } catch (Exception ex){}

        this.listType = listType;
        this.parentFolder = parentFolder;
        this.account = account;
        this.items = items;
        this.windowEnd = lastWindowEnd;
        this.pageIndex = lastPageIndex;
        setTitle(account.getDisplayLabel());
        backCommand = new Command(
                RecordStoreCache.getString(9),
                Command.BACK, 2);
        addCommand(backCommand);

        if (listType == 4){
            checkMailCommand = new Command(
                    RecordStoreCache.getString(41),
                    Command.SCREEN, 3);
            addCommand(checkMailCommand);
            // A chunk exactly pageSize long may have more behind it on the server, so only then is
            // a next page offered; a shorter chunk gets none.
            if (items.size() == pageSize) {
                nextPageCommand = new Command(
                        RecordStoreCache.getString(90) +
                        " " + pageSize,
                        Command.SCREEN, 4);
                addCommand(nextPageCommand);
            }
            if (pageOffset > 0) {
                prevPageCommand = new Command(
                        RecordStoreCache.getString(89) +
                        " " + pageSize,
                        Command.SCREEN, 5);
                addCommand(prevPageCommand);
            }
        }
        if (listType != 4 && items.size() > 0) {
            deleteAllCommand = new Command(
                    RecordStoreCache.getString(95),
                    Command.SCREEN, 6);
            addCommand(deleteAllCommand);
            deleteCommand = new Command(
                    RecordStoreCache.getString(35),
                    Command.SCREEN, 7);
            addCommand(deleteCommand);
        }
        addCommand(openCommand = new Command(
                RecordStoreCache.getString(96),
                Command.SCREEN, 1));
        boolean pageEnd = false;
        // The lastWindowEnd and lastPageIndex arguments are kept only when keepWindow is true. Otherwise the screen
        // always opens on the first window.
        if (!keepWindow) {
            this.windowEnd = pageSize;
            this.pageIndex = 0;
        }
        // On the first window of a type 3 list this row sits at index 0, and commandAction
        // subtracts 1 from the selection, so loc -1 means this row.
        if (listType == 3 && pageIndex == 0){
            append(RecordStoreCache.getString(40), null);
        }

	// Any window past the first starts with a previous row at index 0, which shifts every message
	// row down by one.
	if (windowEnd > pageSize) {
	    append(RecordStoreCache.getString(89), RecordStoreCache.getIcon(7));
	}

        // Shows items from windowEnd - pageSize up to windowEnd, exclusive. With pageSize 7 and
        // windowEnd 14 that is items 7 to 13. pageEnd records that the last item was reached,
        // which is also true when items is empty.
        for (int i = windowEnd-pageSize, im = windowEnd;
                i < im;
                ++i){
            if (i == items.size()) {
                pageEnd = true;
                break;
            }
            Message message = (Message)items.elementAt(i);
            Image icon;
            // Unread messages or those with storageId 0 get icon 6; otherwise truncated messages
            // get icon 9 and complete ones icon 8.
            if (message.read == false
                    || message.storageId == 0){
                icon = RecordStoreCache.getIcon(6);
            } else{
                if (message.truncated){
                    icon = RecordStoreCache.getIcon(9);
                } else{
                    icon = RecordStoreCache.getIcon(8);
                }
            }
            // A subject that is blank after trimming is shown as "..." so the row is never empty
            // text.
            if (message.subject.trim().length() == 0) {
            	append("...", icon);
            } else {
            	append(message.subject, icon);
            }
            if (i == items.size() - 1) {
                pageEnd = true;
            }
        }
        // strzalka do nastepnej strony, gdy nie osiagnieto konca listy
        if (!pageEnd) {
            append(RecordStoreCache.getString(90), RecordStoreCache.getIcon(7));

        }
        // Reached only when nothing was appended, that is on the first window with no items and a
        // type other than 3. The placeholder keeps a row to select, and on type 4 it reuses the
        // check mail label.
        if (this.size() == 0){
            if (listType == 4){
                this.append(
                        RecordStoreCache.getString(41), null);
            } else{
                this.append(
                        RecordStoreCache.getString(92), null);
            }
            this.empty = true;
        } else{
	    this.empty = false;
	}
        this.setCommandListener(this);
    } // konstruktor

    public final void commandAction(Command command, Displayable d){
        // Row index of the highlight, shifted below so that on the first window of a type 3 list
        // loc counts from the row after the leading one.
        int loc = getSelectedIndex();
        if (listType == 3
                && pageIndex == 0)
        {
            loc--;
        }
        if (command == backCommand) {
            parentFolder.refresh();
            MMail.show(parentFolder);
        } else if (command == deleteAllCommand) {
            // The account returned by Recipient.copyOf gets this screen's items as its messages
            // and is passed with mode -3 to FetchScreen, which runs the deletion.
            Recipient f = Recipient.copyOf(account);
            f.messages = items;
            MMail.show(new FetchScreen(parentFolder, f, -3));
        } else if (command == checkMailCommand
            || (listType == 4 && empty))
        {
            // This is tested before the paging commands, so on an empty type 4 list any command
            // other than Back reloads from offset 0.
            MMail.show(new FetchScreen(this,
                         RecordStoreCache.getChunkSize(), false, null, account, 0, true));
        } else if (command == nextPageCommand) {
            // With pageSize 7 and pageOffset 14 the next chunk starts at 21.
            MMail.show(new FetchScreen(this,
                         RecordStoreCache.getChunkSize(), false, null, account, pageOffset+pageSize, true));
        } else if (command == prevPageCommand) {
            // With pageSize 7 and pageOffset 14 the previous chunk starts at 7.
            MMail.show(new FetchScreen(this,
                         RecordStoreCache.getChunkSize(), false, null, account, pageOffset-pageSize, true));
        } else if (command == deleteCommand) {
            // Windows after the first start with a "previous" row, so the item index is pageIndex
            // * pageSize + loc - 1. With pageSize 7, pageIndex 1 and loc 3 this is item 9. This
            // relies on pageIndex * pageSize equalling windowEnd - pageSize. The New message,
            // previous and next rows hold no message, so nothing is deleted for them.
            int row = windowEnd - pageSize > 0 ? loc - 1 : loc;
            // Example with pageSize 7: on a later window the previous row gives loc 0 and row -1,
            // and the next row gives loc 8 and row 7. On the first window the next row gives loc 7
            // and row 7. All of these return without deleting.
            if (row < 0 || row >= pageSize) return;
            Message selectedItem =
                    (Message)items.elementAt(
                        windowEnd - pageSize > 0 ?
                        pageIndex * pageSize + loc - 1 : loc);
            // removeFromFolder returns the screen to show next; if it returns null, MMail.show
            // falls back to the menu.
            MMail.show(RecordStoreCache.removeFromFolder(
                        selectedItem.storageId,
                        listType));
        } else if (!empty) {
            if (listType == 3
                    && pageIndex == 0
                    && loc == -1)
            {
                // The leading row opens the recipient editor for this account without loading any
                // stored draft.
                RecipientEditorList recipientList = new RecipientEditorList(
                                this, account);
                MMail.show(recipientList);
	    } else if ((windowEnd - pageSize) > 0 && loc == 0) {
	        // The window moves back on this screen before the rebuild, for example from windowEnd
	        // 14 and pageIndex 1 to 7 and 0.
	        windowEnd -= pageSize;
		--pageIndex;
                MessageListScreen2 next;
		
                if (listType == 4) {
                   next = MMail.inboxList.rebuildMessageList(true);
                } else if (listType == 3) {
                   next = MMail.outboxList.rebuildMessageList(true);
		} else if (listType == 7) {
                   next = MMail.savedList.rebuildMessageList(true);
                } else {
                   next = MMail.sentList.rebuildMessageList(true);
                }
		MMail.show(next);
		return;
	    } else if (((windowEnd - pageSize) <= 0 && loc == windowEnd) ||
	    (windowEnd - pageSize) > 0 && loc == (pageSize + 1)) {
		    // Moves the window forward, for example from windowEnd 7 and pageIndex 0 to 14 and 1,
		    // before the matching list rebuilds.
		    ++pageIndex;
	        windowEnd += pageSize;
                MessageListScreen2 next;
		
                if (listType == 4) {
                   next = MMail.inboxList.rebuildMessageList(true);
                } else if (listType == 3) {
                   next = MMail.outboxList.rebuildMessageList(true);
		} else if (listType == 7) {
                   next = MMail.savedList.rebuildMessageList(true);
                } else {
                   next = MMail.sentList.rebuildMessageList(true);
                }
		MMail.show(next);
		return;
            } else if (listType == 3) {
                // On type 3 lists, a message row opens the recipient editor with that stored draft
                // loaded back: recipients, subject and text.
                RecipientEditorList recipientList = new RecipientEditorList(
                                this, account);

                // The draft is read with the row's storageId and true, using the same item index
                // arithmetic as delete.
                recipientList.loadDraft(
                        RecordStoreCache.readMessage(
                        ((Message)items.elementAt(
                            windowEnd - pageSize > 0 ?
                            pageIndex * pageSize + loc - 1 : loc)).storageId,
                            true));
                MMail.show(recipientList);
            } else if (loc != -1){
                if (detailForm == null){
                    detailForm = new MessageDetailForm(
                            (Message)items.elementAt(
                            windowEnd - pageSize > 0 ?
                              pageIndex * pageSize + loc - 1 : loc),
                            this, account);
                } else{
                    detailForm.setMessage(
                            (Message)items.elementAt(
                            windowEnd - pageSize > 0 ?
                              pageIndex * pageSize + loc - 1 : loc),
                            this, account);
                }
                MMail.show(detailForm);
            }
	}
    } // commandAction(Command, Displayable)
} // klasa MessageListScreen2
