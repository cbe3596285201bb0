/*
 * Counts the stored rows whose uid column matches one session, using the query helper inherited
 * from the database task base class.
 */
package flipboard.service;

import flipboard.util.Log;

final class AccountRowCounter extends DatabaseTask {
    final UserSession account;
    final FlipboardManager manager;

    AccountRowCounter(FlipboardManager manager, UserSession account) {
        this.manager = manager;
        this.account = account;
    }

    @Override
    public final void perform() {
        String[] selectionArgs = new String[1];
        selectionArgs[0] = this.account.uid;
        // The uid is bound as a parameter instead of being spliced into the selection text.
        int count = query("uid = ?", selectionArgs);
        Log log = FlipboardManager.serviceLog;
        Object[] args = new Object[3];
        args[0] = count;
        args[1] = this.account;
        args[2] = this.database;
    }
}
