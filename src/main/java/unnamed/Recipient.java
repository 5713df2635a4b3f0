package unnamed;

import java.util.Vector;

public final class Recipient {
 public String lastName;
 public String firstName;
 public String email;
 public String phone;
 public String photoUrl;
 public String notes;
 public int sortIndex = -1;
 public Vector tags;
 public int kind;

 public final String getDisplayLabel() {
  String result;
  if (this.firstName.length() > 0) {
   result = this.firstName;
  } else {
   if (this.lastName.length() > 0) {
    result = this.lastName;
   } else {
    result = this.email;
   }
  }
  return result;
 }

 public static Recipient copyOf(Recipient source) {
  Recipient copy = new Recipient();
  copy.kind = source.kind;
  copy.firstName = source.firstName;
  copy.lastName = source.lastName;
  copy.email = source.email;
  copy.phone = source.phone;
  copy.notes = source.notes;
  copy.photoUrl = source.photoUrl;
  copy.sortIndex = source.sortIndex;
  copy.tags = null;
  return copy;
 }
}
