/*
 * Edits settings stored through RecordStoreCache: accounts, chunk size, page size and language.
 * Accounts are MMail.sentList.items, loaded from storage when still null. The account group's
 * first row opens an editor with no account, so row i+1 maps to accounts element i. Every command
 * first saves the chunk and page sizes clamped to their ranges, and the language if it changed,
 * then acts on the command. On platforms named RIM…, a fixed command per account is also added for
 * editing.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;

import x.MMail;

public final class SettingsForm extends Form implements CommandListener, ItemStateListener {
 private Command saveCommand = new Command(RecordStoreCache.getString(20), Command.BACK, 1);
 private Command rimEditCommand;
 private ChoiceGroup accountGroup;
 private ChoiceGroup languageGroup;
 private Vector accounts;
 private TextField chunkField;
 private TextField pageSizeField;
 private int savedLanguageIndex;
 private Command[] accountCommands;

 public SettingsForm() {
  super(RecordStoreCache.getString(5));
  this.addCommand(this.saveCommand);
  this.setCommandListener(this);
  this.setItemStateListener(this);
  String platform = null;
  String chunkValue = (String)RecordStoreCache.readRecord(RecordStoreCache.CHUNK_KEY);
  this.accountGroup = new ChoiceGroup(RecordStoreCache.getString(73), Choice.MULTIPLE);
  this.reloadAccounts();
  this.append(this.accountGroup);
  // A null platform property, or one not starting with "RIM" in any case, skips the extra
  // commands. The array is sized once here, so a later reloadAccounts does not change it.
  if (!((platform = System.getProperty("microedition.platform")) == null || !platform.toUpperCase().startsWith("RIM"))) {
   this.accountCommands = new Command[this.accounts.size()];
   this.rimEditCommand = new Command(RecordStoreCache.getString(74), Command.SCREEN, 1);
   this.addCommand(this.rimEditCommand);
   for (int i = 0; i < this.accounts.size(); ++i) {
    this.accountCommands[i] = new Command("Edit " + ((Recipient)this.accounts.elementAt(i)).getDisplayLabel(), Command.SCREEN, 1);
    this.addCommand(this.accountCommands[i]);
   }
  }
  this.chunkField = new TextField(RecordStoreCache.getString(50), chunkValue, 30, TextField.NUMERIC);
  this.append(this.chunkField);
  this.pageSizeField = new TextField(RecordStoreCache.getString(79), (String)RecordStoreCache.readRecord(RecordStoreCache.PAGE_SIZE_KEY), 30, TextField.NUMERIC);
  this.append(this.pageSizeField);
  this.languageGroup = new ChoiceGroup(RecordStoreCache.getString(58), Choice.EXCLUSIVE);
  this.languageGroup.append(RecordStoreCache.getString(59), null);
  this.languageGroup.append(RecordStoreCache.getString(60), null);
  this.languageGroup.append(RecordStoreCache.getString(61), null);
  String currentLang = (String)RecordStoreCache.readRecord(RecordStoreCache.LANG_KEY);
  // A stored language other than en, pl or de selects nothing and leaves savedLanguageIndex at 0.
  if (currentLang.equals("en")) {
   this.languageGroup.setSelectedIndex(0, true);
   this.savedLanguageIndex = 0;
  } else {
   if (currentLang.equals("pl")) {
    this.languageGroup.setSelectedIndex(1, true);
    this.savedLanguageIndex = 1;
   } else {
    if (currentLang.equals("de")) {
     this.languageGroup.setSelectedIndex(2, true);
     this.savedLanguageIndex = 2;
    }
   }
  }
  this.append(this.languageGroup);
 }

 public final void commandAction(Command action, Displayable screen) {
  // Clamped to 100–5000, default 2000: "50" gives 100, "8000" gives 5000, "" fails parsing and
  // gives 2000.
  int chunkSize = 2000;
  try {
   chunkSize = Integer.parseInt(this.chunkField.getString());
   if (chunkSize < 100) {
    chunkSize = 100;
   }
   if (chunkSize > 5000) {
    chunkSize = 5000;
   }
  } catch (NumberFormatException nfe) {
   // keep the default on invalid input
  }
  RecordStoreCache.writeRecord(RecordStoreCache.STRING, RecordStoreCache.CHUNK_KEY, new StringBuffer().append(chunkSize).toString());
  // Same scheme with range 5–50 and default 10, e.g. "3" gives 5.
  int pageSize = 10;
  try {
   pageSize = Integer.parseInt(this.pageSizeField.getString());
   if (pageSize < 5) {
    pageSize = 5;
   }
   if (pageSize > 50) {
    pageSize = 50;
   }
  } catch (NumberFormatException nfe) {
   // keep the default on invalid input
  }
  RecordStoreCache.writeRecord(RecordStoreCache.STRING, RecordStoreCache.PAGE_SIZE_KEY, new StringBuffer().append(pageSize).toString());
  // The language is written and reloaded only when the selection moved; indexes 0, 1 and 2 map to
  // en, pl and de.
  if (this.savedLanguageIndex != this.languageGroup.getSelectedIndex()) {
   if (this.languageGroup.getSelectedIndex() == 0) {
    RecordStoreCache.writeRecord(RecordStoreCache.STRING, RecordStoreCache.LANG_KEY, "en");
    RecordStoreCache.loadLanguage("en");
   } else {
    if (this.languageGroup.getSelectedIndex() == 1) {
     RecordStoreCache.writeRecord(RecordStoreCache.STRING, RecordStoreCache.LANG_KEY, "pl");
     RecordStoreCache.loadLanguage("pl");
    } else {
     if (this.languageGroup.getSelectedIndex() == 2) {
      RecordStoreCache.writeRecord(RecordStoreCache.STRING, RecordStoreCache.LANG_KEY, "de");
      RecordStoreCache.loadLanguage("de");
     }
    }
   }
  }
  if (action.equals(this.saveCommand)) {
   MMail.buildMenu();
   MMail.showMenu();
  }
  // rimEditCommand is null off RIM, and equals(null) is false, so this branch never fires there.
  if (action.equals(this.rimEditCommand)) {
   MMail.show(new AccountEditScreen(this, null));
  }
  if (this.accountCommands != null) {
   for (int i = 0; i < this.accountCommands.length; ++i) {
    if (this.accountCommands[i] != action) continue;
    MMail.show(new AccountEditScreen(this, (Recipient)this.accounts.elementAt(i)));
    break;
   }
   return;
  }
 }

 /**
  * In this multiple-choice group, checking row 0 opens a blank editor. Otherwise exactly one
  * checked row opens that account, with i - 1 skipping the leading row. Two or more checked rows
  * do nothing.
  */
 public final void itemStateChanged(Item item) {
  if (item.equals(this.accountGroup)) {
   boolean[] flags = new boolean[this.accountGroup.size()];
   if (this.accountGroup.isSelected(0)) {
    MMail.show(new AccountEditScreen(this, null));
   } else if (this.accountGroup.getSelectedFlags(flags) == 1) {
    for (int i = 0; i < flags.length; ++i) {
     if (!flags[i]) continue;
     MMail.show(new AccountEditScreen(this, (Recipient)this.accounts.elementAt(i - 1)));
     break;
    }
   }
  }
 }

 public final void reloadAccounts() {
  while (this.accountGroup.size() > 0) {
   this.accountGroup.delete(0);
  }
  this.accountGroup.append(RecordStoreCache.getString(74), null);
  // Loads stored data only when the shared account vector has not been filled yet.
  if (MMail.sentList.items == null) {
   RecordStoreCache.loadAll();
  }
  // accounts is the same Vector object as MMail.sentList.items, so changes made through either one
  // are seen by both.
  this.accounts = MMail.sentList.items;
  for (int idx = 0; idx < this.accounts.size(); ++idx) {
   this.accountGroup.append(((Recipient)this.accounts.elementAt(idx)).getDisplayLabel(), null);
  }
 }
}
