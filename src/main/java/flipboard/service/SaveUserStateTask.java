package flipboard.service;

import android.content.ContentValues;

import flipboard.json.JsonWriter;
import flipboard.model.UserState;

/**
 * Stores the session's pending user state (or its current one) and marks that an upload is owed.
 */
final class SaveUserStateTask extends DatabaseTask {
    final UserSession session;

    SaveUserStateTask(UserSession session) {
        this.session = session;
    }

    @Override
    public final void perform() {
        UserState state = session.pendingState != null ? session.pendingState : session.currentState;
        ContentValues values = new ContentValues();
        values.put("state", state == null ? null : JsonWriter.toBytes(state));
        values.put("syncNeeded", Integer.valueOf(session.pendingState != null ? 1 : 0));
        updateOrInsert(session.uid, values);
    }
}
