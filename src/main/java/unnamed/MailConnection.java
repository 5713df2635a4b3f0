/*
 * Talks to an HTTP mail gateway with a binary protocol, one POST per call. Each call goes through
 * the same steps. openConnection writes a protocol tag, an opcode character and the account
 * fields. transact then adds offset, count, and the uid and attachment name when set, and closes
 * the output. readHeader reads the status, the error text, a user-agent string and a short result
 * code. fetchText, fetchAttachment and fetchAttachmentList then decode one Message body.
 * listMessages instead leaves the input open so the object can be enumerated, one message header
 * per hasMoreElements call. Fields carry parameters, streams and the last status between these
 * steps, so an instance serves one request at a time.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class MailConnection implements Enumeration {
 public String url;
 public String userAgent;
 public String language;
 public HttpConnection connection;
 public DataOutputStream output;
 public DataInputStream input;
 public short resultCode;
 public int total;
 public String status;
 public String errorMessage;
 public String server;
 public String userName;
 public String password;
 public int count;
 public int offset;
 /**
  * Shared by all instances: each openConnection closes the connection stored here before storing
  * its own, so only the latest request's connection stays open.
  */
 public static HttpConnection lastConnection;
 public Message current;
 public String attachmentName;
 /**
  * Set only by close(); once true, readHeader reads nothing, request returns null and
  * executeWithRetry gives up instead of retrying.
  */
 public boolean closed;
 public String uid;

 public MailConnection(String gatewayUrl, String userAgent, String language) {
  this.connection = null;
  this.output = null;
  this.input = null;
  this.closed = false;
  this.url = gatewayUrl;
  this.userAgent = userAgent;
  this.language = language;
 }

 private void writeString(String s) throws IOException {
  // writeUTF throws NullPointerException on null, so absent values go out as empty strings and the
  // field order on the wire stays fixed.
  this.output.writeUTF(s == null ? "" : s);
 }

 /**
  * The status is filled in only when none was read from the server. Each new message is added on
  * its own line, so several failures in one request are all kept.
  */
 private void recordError(Exception ex) {
  if (this.status == null) {
   this.status = "54";
  }
  if (this.errorMessage == null) {
   this.errorMessage = ex.getMessage();
  } else {
   this.errorMessage += "\n" + ex.getMessage();
  }
 }

 private void openConnection(char opcode, String server, String password, String userName) throws IOException {
  try {
   // Mode 3 is Connector.READ_WRITE, and true asks for timeout exceptions.
   this.connection = (HttpConnection)Connector.open(this.url, 3, true);
   this.connection.setRequestMethod("POST");
   if (this.userAgent == null) {
    this.userAgent = "##";
   }
   // A user agent beginning with "##" gets the platform's own User-Agent value appended after a
   // space, e.g. "##" becomes "## " followed by that value.
   if (this.userAgent.startsWith("##")) {
    String platformInfo = this.connection.getRequestProperty("User-Agent");
    if (platformInfo != null) {
     this.userAgent = String.valueOf(String.valueOf(this.userAgent)) + " " + platformInfo;
    }
   }
   this.output = this.connection.openDataOutputStream();
   // The gateway reads these fields in this exact order: tag, opcode, language, agent, server,
   // password, user name. Note that the parameters arrive as server, password, userName.
   this.writeString("mmail/3.1.0");
   this.output.writeChar(opcode);
   this.writeString(this.language);
   this.writeString(this.userAgent);
   this.writeString(server);
   this.writeString(password);
   this.writeString(userName);
  } finally {
   // release the previous request's connection and remember this one
   try {
    // This runs even when opening or writing fails. Errors while closing the old connection are
    // ignored so they cannot hide the real exception.
    if (lastConnection != null) {
     lastConnection.close();
    }
    lastConnection = this.connection;
   }
   catch (Exception closeErr) {
   }
  }
 }

 private void readHeader() throws IOException {
  if (this.closed) {
   return;
  }
  // Blocks until the response arrives. The third field replaces the stored userAgent with the
  // server's value.
  this.input = this.connection.openDataInputStream();
  this.status = this.input.readUTF();
  this.errorMessage = this.input.readUTF();
  this.userAgent = this.input.readUTF();
  this.resultCode = this.input.readShort();
 }

 public final Message fetchText(String server, String userName, String password, String uid, int offset, int count) {
  return this.request(server, userName, password, uid, offset, count, 'C', null);
 }

 public final String fetchAttachmentList(String server, String userName, String password, String uid) {
  Message result;
  // Count -1 with opcode 'A' asks only for the attachment list; null comes back when the request
  // failed or the connection was closed.
  if ((result = this.request(server, userName, password, uid, 0, -1, 'A', null)) == null) {
   return null;
  }
  return result.attachments;
 }

 public final Message fetchAttachment(String server, String userName, String password, String uid, int offset, int count, String attachmentName) {
  return this.request(server, userName, password, uid, offset, count, 'F', attachmentName);
 }

 /**
  * All parameters are stored in fields because transact, and any retries, rebuild the request from
  * them.
  */
 private Message request(String server, String userName, String password, String uid, int offset, int count, char opcode, String attachmentName) {
  this.server = server;
  this.userName = userName;
  this.password = password;
  this.offset = offset;
  this.count = count;
  this.uid = uid;
  this.attachmentName = attachmentName;
  Message result = null;
  try {
   this.executeWithRetry(opcode);
   if (!this.closed) {
    Message message = new Message();
    // Body layout after the header: text, a truncated flag, then the attachment list string.
    message.text = this.input.readUTF();
    message.truncated = this.input.readBoolean();
    message.attachments = this.input.readUTF();
    message.uid = uid;
    result = message;
   }
  } catch (EOFException ignored) {
  } catch (Exception ex) {
   this.recordError(ex);
  } finally {
   try {
    this.input.close();
   }
   catch (Exception closeErr) {
   }
  }
  return result;
 }

 /**
  * A failed first attempt starts up to 20 retries. The delays grow as 5000, 6000, … 24000 ms,
  * which is 290000 ms in all if every retry runs. The loop stops as soon as the status is not
  * "93". An exception from a retry propagates to the caller, and a status of "93" on the first,
  * successful attempt is not retried.
  */
 private void executeWithRetry(char opcode) throws IOException {
  try {
   this.transact(opcode);
   return;
  } catch (Exception ex) {
   if (this.closed) return;
   int waitTime = 5000;
   // retry with growing delays while the server reports status 93
   for (int attempt = 0; attempt < 20; ++attempt) {
    try {
     this.input.close();
    } catch (Exception closeErr) {
    }
    try {
     Thread.sleep(waitTime);
    } catch (Exception sleepErr) {
    }
    waitTime += 1000;
    this.transact(opcode);
    if (!"93".equals(this.status)) break;
   }
  }
 }

 public final boolean submitMessage(Message item, String outgoingServer, String server, String password) {
  boolean result = false;
  try {
   // outgoingServer goes into the user-name slot of the common header.
   this.openConnection('S', server, password, outgoingServer);
   this.writeString(item.from);
   this.writeString(MailConnection.joinList(item.toAddresses));
   this.writeString(MailConnection.joinList(item.ccAddresses));
   this.writeString(MailConnection.joinList(item.bccAddresses));
   this.writeString(item.subject);
   this.writeString(item.text);
   // Closing the output sends the POST body; only then can readHeader get the reply.
   this.output.close();
   this.readHeader();
   // The server answers with a single boolean telling whether the message was accepted.
   boolean accepted = this.input.readBoolean();
   this.input.close();
   result = accepted;
  } catch (EOFException ex) {
  } catch (Exception ex) {
   this.recordError(ex);
  } finally {
   try {
    this.input.close();
   }
   catch (Exception closeErr) {
   }
  }
  return result;
 }

 /**
  * Joins elements with commas and no spaces, e.g. [a, b, c] gives "a,b,c". An empty vector gives
  * "".
  */
 private static String joinList(Vector vector) {
  String result = "";
  for (int idx = 0; idx < vector.size(); ++idx) {
   result += vector.elementAt(idx);
   if (vector.size() <= idx + 1) continue;
   result += ",";
  }
  return result;
 }

 public final Enumeration listMessages(String server, String userName, String password, int offset, int count) throws IOException {
  this.server = server;
  this.userName = userName;
  this.password = password;
  this.offset = offset;
  this.count = count;
  // Clearing uid and attachmentName makes transact send only offset and count for the list
  // request.
  this.uid = null;
  this.attachmentName = null;
  this.executeWithRetry('E');
  try {
   // A failed read of the total leaves the previous value in place.
   this.total = this.input.readInt();
  } catch (Exception totalErr) {
  }
  return this;
 }

 /**
  * Each call decodes one full header record into current, so nextElement must be called once after
  * each true result; calling this twice skips a record. Empty cc or bcc strings add no address.
  * End of stream is the normal end of the list: it closes the connection and returns false.
  */
 public final boolean hasMoreElements() {
  try {
   this.current = new Message();
   this.current.from = this.input.readUTF();
   this.current.toAddresses.addElement(this.input.readUTF());
   String cc = this.input.readUTF();
   if (!cc.equals("")) {
    this.current.ccAddresses.addElement(cc);
   }
   String bcc = this.input.readUTF();
   if (!bcc.equals("")) {
    this.current.bccAddresses.addElement(bcc);
   }
   this.current.subject = this.input.readUTF();
   this.current.truncated = true;
   this.current.timestamp = new Long(this.input.readLong());
   this.current.uid = this.input.readUTF();
   this.current.origSize = this.input.readInt();
   return true;
  } catch (EOFException eOFException) {
   this.current = null;
   this.close();
  } catch (Exception ex) {
   this.recordError(ex);
   this.current = null;
   this.close();
  }
  return false;
 }

 public final Object nextElement() {
  return this.current;
 }

 /**
  * The server has to know from the opcode whether a uid or an attachment name follows, since they
  * are sent only when non-null.
  */
 private void transact(char opcode) throws IOException {
  this.openConnection(opcode, this.server, this.password, this.userName);
  this.output.writeInt(this.offset);
  this.output.writeInt(this.count);
  if (this.uid != null) {
   this.writeString(this.uid);
  }
  if (this.attachmentName != null) {
   this.writeString(this.attachmentName);
  }
  // The body is flushed and closed before reading, then there is a one-second pause before the
  // response is opened.
  this.output.flush();
  this.output.close();
  try {
   Thread.sleep(1000L);
  } catch (Exception sleepErr) {
  }
  this.readHeader();
 }

 public final void close() {
  // The flag is set before closing so that a retry loop running on another thread stops at its
  // next check.
  this.closed = true;
  try {
   this.input.close();
  }
  catch (Exception closeErr) {
  }
  this.input = null;
 }
}
