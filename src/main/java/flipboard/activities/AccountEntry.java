/*
 * Models one row of the account-choosing list as a tagged union: type tells which other fields are
 * set. The account, folder-item and non-account-service constructors each also store the service
 * config. A header row carries only a label, and isHeader lets callers tell header rows from
 * selectable ones.
 */
package flipboard.activities;

import flipboard.model.FolderItem;
import flipboard.model.ConfigService;
import flipboard.service.Account;

final class AccountEntry {
    FolderItem item;
    String label;
    Account account;
    ConfigService serviceInfo;
    AccountEntryType type;

    /**
     * Every public constructor and createHeader chain to this one, so every entry has its type set
     * before any other field.
     */
    private AccountEntry(AccountEntryType accountEntryType) {
        this.type = accountEntryType;
    }

    AccountEntry(Account account, ConfigService section) {
        this(AccountEntryType.account);
        this.account = account;
        serviceInfo = section;
    }

    AccountEntry(FolderItem folderItem, ConfigService section) {
        this(AccountEntryType.item);
        item = folderItem;
        serviceInfo = section;
    }

    AccountEntry(ConfigService section) {
        this(AccountEntryType.nonaccountservice);
        serviceInfo = section;
    }

    static AccountEntry createHeader(String str) {
        AccountEntry accountEntry = new AccountEntry(AccountEntryType.header);
        accountEntry.label = str;
        return accountEntry;
    }

    final boolean isHeader() {
        return this.type == AccountEntryType.header;
    }
}
