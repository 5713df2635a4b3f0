/*
 * Holds one mail message as public mutable fields. The constructor starts the three address lists
 * as empty Vectors.
 */
package unnamed;

import java.util.Vector;

public final class Message {

    public int storageId;
    public Vector toAddresses,
            ccAddresses, bccAddresses;
    public String from = "",  subject = "",  text = "";

    public Long timestamp;
    public boolean truncated, read;
    /**
     * Starts at -1 until a size is assigned.
     */
    public int origSize = -1;
    public String attachments = "H";
    public int folder, accountId;
    public String uid;

    public Message() {
        this.toAddresses = new Vector();
        this.ccAddresses = new Vector();
        this.bccAddresses = new Vector();
    }

    public final String toString() {
        // Includes the full message text, so the result can be long.
        return "uid=" + this.uid + ", truncated=" + this.truncated + ", emailStorageId=" + this.storageId + ", subject=" + this.subject + ", toAddress=" + this.toAddresses + ", ccAddress=" + this.ccAddresses + ", bccAddress=" + this.bccAddresses + ", from=" + this.from + ", isRead=" + this.read + ", origSize=" + this.origSize + ", attachements=" + this.attachments + ", text=" + this.text;
    }

    /**
     * Assigns every field from src to dest; the three address Vectors are shared rather than
     * duplicated, so later changes to one message's address lists show in the other.
     */
    public static void copyFrom(Message src, Message dest) {
        dest.storageId = src.storageId;
        dest.toAddresses = src.toAddresses;
        dest.ccAddresses = src.ccAddresses;
        dest.bccAddresses = src.bccAddresses;
        dest.from = src.from;
        dest.subject = src.subject;
        dest.text = src.text;
        dest.timestamp = src.timestamp;
        dest.truncated = src.truncated;
        dest.read = src.read;
        dest.origSize = src.origSize;
        dest.attachments = src.attachments;
        dest.folder = src.folder;
        dest.accountId = src.accountId;
        dest.uid = src.uid;
    }
}
