/*
 * Holds one mail account's identity, server and login fields plus its message list.
 * getDisplayLabel picks the name, then the address, then the incoming server, each only when the
 * earlier one is empty. copyOf copies every field except messages, which stays null in the copy.
 */
package unnamed;

import java.util.Vector;

public final class Recipient {
 public String address;
 public String name;
 public String incomingServer;
 public String password;
 public String outgoingServer;
 public String userName;
 public int sortIndex = -1;
 public Vector messages;
 public int storageId;

 public final String getDisplayLabel() {
  String result;
  if (this.name.length() > 0) {
   result = this.name;
  } else {
   if (this.address.length() > 0) {
    result = this.address;
   } else {
    result = this.incomingServer;
   }
  }
  return result;
 }

 public static Recipient copyOf(Recipient source) {
  Recipient copy = new Recipient();
  copy.storageId = source.storageId;
  copy.name = source.name;
  copy.address = source.address;
  copy.incomingServer = source.incomingServer;
  copy.password = source.password;
  copy.userName = source.userName;
  copy.outgoingServer = source.outgoingServer;
  copy.sortIndex = source.sortIndex;
  copy.messages = null;
  return copy;
 }
}
