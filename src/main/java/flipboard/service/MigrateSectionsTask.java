package flipboard.service;

import android.content.ContentValues;

/**
 * Gives the anonymous user's stored sections to the uid the session has just been given.
 */
final class MigrateSectionsTask extends DatabaseTask {
    final UserSession session;
    final String uid;

    MigrateSectionsTask(UserSession session, String uid) {
        this.session = session;
        this.uid = uid;
    }

    @Override
    public final void perform() {
        ContentValues values = new ContentValues();
        values.put("uid", uid);
        database.update(table, values, "uid = ?", new String[]{"0"});
    }
}
