package flipboard.service;

import java.util.List;

/**
 * Deletes accounts of a session from the store and from its map; observers hear ACCOUNT_REMOVED
 * for each.
 */
final class RemoveAccountsTask extends DatabaseTask {
    final UserSession session;
    final List<Account> accounts;

    RemoveAccountsTask(UserSession session, List<Account> accounts) {
        this.session = session;
        this.accounts = accounts;
    }

    @Override
    public final void perform() {
        for (Account account : accounts) {
            database.delete(table, "id = ?", new String[]{String.valueOf(account.getRowId())});
            session.accounts.remove(AddAccountTask.key(account));
            session.notifyObservers(SyncEvent.ACCOUNT_REMOVED, account);
        }
    }
}
