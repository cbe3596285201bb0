/*
 * Writes session.lastSyncTime, boxed as a Long, into the lastRefresh column of the uid's row
 * through updateOrInsert; LoadUserStateTask reads that column back on load.
 */
package flipboard.service;

import android.content.ContentValues;

/**
 * Stores the time of the session's last sync.
 */
final class SaveSyncTimeTask extends DatabaseTask {
    final UserSession session;

    SaveSyncTimeTask(UserSession session) {
        this.session = session;
    }

    @Override
    public final void perform() {
        ContentValues values = new ContentValues();
        values.put("lastRefresh", Long.valueOf(session.lastSyncTime));
        updateOrInsert(session.uid, values);
    }
}
