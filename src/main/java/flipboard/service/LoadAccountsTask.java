package flipboard.service;

/**
 * Reads the stored accounts of a session into its account map.
 */
final class LoadAccountsTask extends DatabaseTask {
    final UserSession session;

    LoadAccountsTask(UserSession session) {
        this.session = session;
    }

    @Override
    public final void perform() {
        if (select(null, "uid = ?", new String[]{session.uid}, null)) {
            do {
                Account account = new Account(this);
                session.accounts.put(AddAccountTask.key(account), account);
            } while (dbCursor.moveToNext());
        }
    }
}
