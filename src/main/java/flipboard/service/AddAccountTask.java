package flipboard.service;

import android.content.ContentValues;

import flipboard.json.JsonWriter;

/**
 * Stores an account of a session (a new row, or the row of the same account) and puts it in the
 * session's map. Observers hear ACCOUNT_ADDED when the account is new or changed.
 */
final class AddAccountTask extends DatabaseTask {
    final UserSession session;
    final Account account;

    AddAccountTask(UserSession session, Account account) {
        this.session = session;
        this.account = account;
    }

    /**
     * The key of an account in the session's map: "service:userId".
     */
    static String key(Account account) {
        return account.getService() + ":" + account.getInfo().userId;
    }

    @Override
    public final void perform() {
        String key = key(account);
        Account old = session.accounts.get(key);
        if (old != null && old != account && old.isSameAccount(account)) {
            return;
        }
        if (old != null && account.getRowId() == 0) {
            account.setAccountId(old.getRowId());
        }
        ContentValues values = new ContentValues();
        values.put("uid", session.uid);
        values.put("service", account.getService());
        values.put("serviceId", account.getServiceId());
        values.put("name", account.getTitle());
        values.put("screenName", account.getScreenName());
        values.put("email", account.getEmail());
        values.put("image", account.getImage());
        values.put("profile", account.getProfile());
        values.put("descriptor", JsonWriter.toBytes(account.getInfo()));
        values.put("metaData", JsonWriter.toBytes(account.getMeta()));
        if (account.getRowId() > 0 && database.update(table, values, "id = ?", new String[]{String.valueOf(account.getRowId())}) > 0) {
            // updated in place
        } else {
            account.setAccountId((int) database.insert(table, null, values));
        }
        account.getMeta().dirty = false;
        session.accounts.put(key, account);
        if (old != account) {
            session.notifyObservers(SyncEvent.ACCOUNT_ADDED, account);
            session.updateSectionsForAccount(account);
            // the current user's own account signs the user in, which push registration waits for
            if (FlipboardManager.instance.getUser() == session && "flipboard".equals(account.getService())) {
                FlipboardManager.instance.reregisterPush();
            }
        }
    }
}
