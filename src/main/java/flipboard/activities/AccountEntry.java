package flipboard.activities;

import flipboard.model.FolderItem;
import flipboard.model.Section;
import flipboard.service.Account;

/**
 * One row of the account list; the type tells which fields are set.
 */
final class AccountEntry {
    FolderItem item;
    String label;
    Account account;
    Section serviceInfo;
    AccountEntryType type;

    /**
     * Every constructor goes through this one, so type is always set.
     */
    private AccountEntry(AccountEntryType accountEntryType) {
        this.type = accountEntryType;
    }

    AccountEntry(Account account, Section section) {
        this(AccountEntryType.account);
        this.account = account;
        serviceInfo = section;
    }

    AccountEntry(FolderItem folderItem, Section section) {
        this(AccountEntryType.item);
        item = folderItem;
        serviceInfo = section;
    }

    AccountEntry(Section section) {
        this(AccountEntryType.nonaccountservice);
        serviceInfo = section;
    }

    /**
     * Headers carry only a label; item, account and section stay null.
     */
    static AccountEntry createHeader(String str) {
        AccountEntry accountEntry = new AccountEntry(AccountEntryType.header);
        accountEntry.label = str;
        return accountEntry;
    }

    final boolean isHeader() {
        return this.type == AccountEntryType.header;
    }
}
