package flipboard.service;

import android.content.ContentValues;

/**
 * Makes sure the session's uid has a row in the userstate table.
 */
final class RegisterUserStateTask extends DatabaseTask {
    final UserSession session;

    RegisterUserStateTask(UserSession session) {
        this.session = session;
    }

    @Override
    public final void perform() {
        if (query("uid = ?", new String[]{session.uid}) == 0) {
            ContentValues values = new ContentValues();
            values.put("uid", session.uid);
            database.insert(table, null, values);
        }
    }
}
