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
 private TextField limitField;
 private TextField windowField;
 private int savedLanguageIndex;
 private Command[] accountCommands;

 public SettingsForm() {
  super(RecordStoreCache.getString(5));
  this.addCommand(this.saveCommand);
  this.setCommandListener(this);
  this.setItemStateListener(this);
  String platform = null;
  String pollValue = (String)RecordStoreCache.readRecord(3);
  this.accountGroup = new ChoiceGroup(RecordStoreCache.getString(73), Choice.MULTIPLE);
  this.reloadAccounts();
  this.append(this.accountGroup);
  if (!((platform = System.getProperty("microedition.platform")) == null || !platform.toUpperCase().startsWith("RIM"))) {
   this.accountCommands = new Command[this.accounts.size()];
   this.rimEditCommand = new Command(RecordStoreCache.getString(74), Command.SCREEN, 1);
   this.addCommand(this.rimEditCommand);
   for (int i = 0; i < this.accounts.size(); ++i) {
    this.accountCommands[i] = new Command("Edit " + ((Recipient)this.accounts.elementAt(i)).getDisplayLabel(), Command.SCREEN, 1);
    this.addCommand(this.accountCommands[i]);
   }
  }
  this.limitField = new TextField(RecordStoreCache.getString(50), pollValue, 30, TextField.NUMERIC);
  this.append((Item)this.limitField);
  this.windowField = new TextField(RecordStoreCache.getString(79), (String)RecordStoreCache.readRecord(6), 30, TextField.NUMERIC);
  this.append((Item)this.windowField);
  this.languageGroup = new ChoiceGroup(RecordStoreCache.getString(58), Choice.EXCLUSIVE);
  this.languageGroup.append(RecordStoreCache.getString(59), null);
  this.languageGroup.append(RecordStoreCache.getString(60), null);
  this.languageGroup.append(RecordStoreCache.getString(61), null);
  String currentLang = (String)RecordStoreCache.readRecord(4);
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
  int pollInterval = 2000;
  try {
   pollInterval = Integer.parseInt(this.limitField.getString());
   if (pollInterval < 100) {
    pollInterval = 100;
   }
   if (pollInterval > 5000) {
    pollInterval = 5000;
   }
  } catch (NumberFormatException nfe) {
   // keep the default on invalid input
  }
  RecordStoreCache.writeRecord(0, 3, new StringBuffer().append(pollInterval).toString());
  int pageSize = 10;
  try {
   pageSize = Integer.parseInt(this.windowField.getString());
   if (pageSize < 5) {
    pageSize = 5;
   }
   if (pageSize > 50) {
    pageSize = 50;
   }
  } catch (NumberFormatException nfe) {
   // keep the default on invalid input
  }
  RecordStoreCache.writeRecord(0, 6, new StringBuffer().append(pageSize).toString());
  if (this.savedLanguageIndex != this.languageGroup.getSelectedIndex()) {
   if (this.languageGroup.getSelectedIndex() == 0) {
    RecordStoreCache.writeRecord(0,4, "en");
    RecordStoreCache.loadLanguage("en");
   } else {
    if (this.languageGroup.getSelectedIndex() == 1) {
     RecordStoreCache.writeRecord(0,4, "pl");
     RecordStoreCache.loadLanguage("pl");
    } else {
     if (this.languageGroup.getSelectedIndex() == 2) {
      RecordStoreCache.writeRecord(0,4, "de");
      RecordStoreCache.loadLanguage("de");
     }
    }
   }
  }
  if (action.equals((Object)this.saveCommand)) {
   MMail.buildMenu();
   MMail.showMenu();
  }
  if (action.equals((Object)this.rimEditCommand)) {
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

 public final void itemStateChanged(Item item) {
  if (item.equals((Object)this.accountGroup)) {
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
  if (MMail.sentList.items == null) {
   RecordStoreCache.loadAll();
  }
  this.accounts = MMail.sentList.items;
  for (int idx = 0; idx < this.accounts.size(); ++idx) {
   this.accountGroup.append(((Recipient)this.accounts.elementAt(idx)).getDisplayLabel(), null);
  }
 }
}
