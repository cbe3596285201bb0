package flipboard.service;

import android.content.ContentValues;

import flipboard.json.JsonWriter;

/**
 * Stores the session's current user state after it was adopted from the server.
 */
final class RefreshUserStateTask extends DatabaseTask {
    final UserSession session;

    RefreshUserStateTask(UserSession session) {
        this.session = session;
    }

    @Override
    public final void perform() {
        ContentValues values = new ContentValues();
        values.put("state", session.currentState == null ? null : JsonWriter.toBytes(session.currentState));
        values.put("syncNeeded", Integer.valueOf(session.pendingState != null ? 1 : 0));
        updateOrInsert(session.uid, values);
    }
}
