package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;

public final class MailConnection implements Enumeration {
 public String url;
 public String userAgent;
 public String token;
 public HttpConnection connection;
 public DataOutputStream output;
 public DataInputStream input;
 public short resultCode;
 public int total;
 public String status;
 public String errorMessage;
 public String command;
 public String folder;
 public String mailbox;
 public int startIndex;
 public int count;
 public static HttpConnection lastConnection;
 public Message current;
 public String paramB;
 public boolean closed;
 public String paramA;

 public MailConnection(String gatewayUrl, String userAgent, String token) {
  this.connection = null;
  this.output = null;
  this.input = null;
  this.closed = false;
  this.url = gatewayUrl;
  this.userAgent = userAgent;
  this.token = token;
 }

 private void writeString(String s) throws IOException {
  this.output.writeUTF(s == null ? "" : s);
 }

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

 private void openConnection(char opcode, String operation, String mailbox, String folder) throws IOException {
  try {
   this.connection = (HttpConnection)Connector.open(this.url, 3, true);
   this.connection.setRequestMethod("POST");
   if (this.userAgent == null) {
    this.userAgent = "##";
   }
   if (this.userAgent.startsWith("##")) {
    String platformInfo = this.connection.getRequestProperty("User-Agent");
    if (platformInfo != null) {
     this.userAgent = String.valueOf(String.valueOf(this.userAgent)) + " " + platformInfo;
    }
   }
   this.output = ((OutputConnection)this.connection).openDataOutputStream();
   this.writeString("mmail/3.1.0");
   this.output.writeChar((int)opcode);
   this.writeString(this.token);
   this.writeString(this.userAgent);
   this.writeString(operation);
   this.writeString(mailbox);
   this.writeString(folder);
  } finally {
   // release the previous request's connection and remember this one
   try {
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
  this.input = ((InputConnection)this.connection).openDataInputStream();
  this.status = this.input.readUTF();
  this.errorMessage = this.input.readUTF();
  this.userAgent = this.input.readUTF();
  this.resultCode = this.input.readShort();
 }

 public final Message sendMessage(String operation, String folder, String mailbox, String param1, int windowSize, int offset) {
  return this.request(operation, folder, mailbox, param1, windowSize, offset, 'C', null);
 }

 public final String fetchValue(String operation, String folder, String mailbox, String param1) {
  Message result;
  if ((result = this.request(operation, folder, mailbox, param1, 0, -1, 'A', null)) == null) {
   return null;
  }
  return result.attachments;
 }

 public final Message fetchMessage(String operation, String folder, String mailbox, String param1, int windowSize, int offset, String param2) {
  return this.request(operation, folder, mailbox, param1, windowSize, offset, 'F', param2);
 }

 private Message request(String operation, String folder, String mailbox, String param1, int windowSize, int offset, char opcode, String param2) {
  this.command = operation;
  this.folder = folder;
  this.mailbox = mailbox;
  this.count = windowSize;
  this.startIndex = offset;
  this.paramA = param1;
  this.paramB = param2;
  Message result = null;
  try {
   this.executeWithRetry(opcode);
   if (!this.closed) {
    Message message;
    (message = new Message()).text = this.input.readUTF();
    message.truncated = this.input.readBoolean();
    message.attachments = this.input.readUTF();
    message.uid = param1;
    Message message2 = message;
    result = message2;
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

 private void executeWithRetry(char action) throws IOException {
  try {
   this.transact(action);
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
    this.transact(action);
    if (!"93".equals(this.status)) break;
   }
  }
 }

 public final boolean submitMessage(Message item, String folder, String operation, String mailbox) {
  boolean result = false;
  try {
   this.openConnection('S', operation, mailbox, folder);
   this.writeString(item.from);
   this.writeString(MailConnection.joinList(item.toAddresses));
   this.writeString(MailConnection.joinList(item.ccAddresses));
   this.writeString(MailConnection.joinList(item.bccAddresses));
   this.writeString(item.subject);
   this.writeString(item.text);
   this.output.close();
   this.readHeader();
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

 private static String joinList(Vector vector) {
  String result = "";
  for (int idx = 0; idx < vector.size(); ++idx) {
   result = String.valueOf(result) + vector.elementAt(idx);
   if (vector.size() <= idx + 1) continue;
   result = String.valueOf(result) + ",";
  }
  return result;
 }

 public final Enumeration listMessages(String operation, String folder, String mailbox, int windowSize, int offset) throws IOException {
  this.command = operation;
  this.folder = folder;
  this.mailbox = mailbox;
  this.count = windowSize;
  this.startIndex = offset;
  this.paramA = null;
  this.paramB = null;
  this.executeWithRetry('E');
  try {
   this.total = this.input.readInt();
  } catch (Exception totalErr) {
  }
  return this;
 }

 public final boolean hasMoreElements() {
  try {
   this.current = new Message();
   this.current.from = this.input.readUTF();
   this.current.toAddresses.addElement(this.input.readUTF());
   String tmpStr = this.input.readUTF();
   if (!tmpStr.equals("")) {
    this.current.ccAddresses.addElement(tmpStr);
   }
   String tmpStr2 = this.input.readUTF();
   if (!tmpStr2.equals("")) {
    this.current.bccAddresses.addElement(tmpStr2);
   }
   this.current.subject = this.input.readUTF();
   this.current.truncated = true;
   this.current.timestamp = new Long(this.input.readLong());
   this.current.uid = this.input.readUTF();
   this.current.origSize = this.input.readInt();
   return true;
  } catch (EOFException eOFException) {
   this.current = null;
   this.close2();
  } catch (Exception ex) {
   this.recordError(ex);
   this.current = null;
   this.close2();
  }
  return false;
 }

 public final Object nextElement() {
  return this.current;
 }

 private void transact(char action) throws IOException {
  this.openConnection(action, this.command, this.mailbox, this.folder);
  this.output.writeInt(this.count);
  this.output.writeInt(this.startIndex);
  if (this.paramA != null) {
   this.writeString(this.paramA);
  }
  if (this.paramB != null) {
   this.writeString(this.paramB);
  }
  this.output.flush();
  this.output.close();
  try {
   Thread.sleep(1000L);
  } catch (Exception sleepErr) {
  }
  this.readHeader();
 }

 public final void close2() {
  this.closed = true;
  try {
   this.input.close();
  }
  catch (Exception closeErr) {
  }
  this.input = null;
 }
}
