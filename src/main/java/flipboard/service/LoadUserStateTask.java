/*
 * Restores a session's last sync time and user state from its row, reparsing the state blob with
 * LayoutParser.
 */
package flipboard.service;

import java.io.IOException;

import flipboard.json.LayoutParser;

/**
 * Reads the stored user state of a session, its last sync time and whether an upload was still
 * owed.
 */
final class LoadUserStateTask extends DatabaseTask {
    final UserSession session;

    LoadUserStateTask(UserSession session) {
        this.session = session;
    }

    @Override
    public final void perform() {
        // With no row for the uid, every session field keeps its current value.
        if (!select(new String[]{"state", "syncNeeded", "lastRefresh"}, "uid = ?", new String[]{session.uid}, null)) {
            return;
        }
        session.lastSyncTime = getLong("lastRefresh");
        byte[] state = getBlob("state");
        if (state != null) {
            try {
                session.currentState = new LayoutParser(state).readUserState();
            } catch (IOException e) {
                UserSession.LOG.error("failed to read user state: %-E", e);
            }
        }
        // A set syncNeeded flag makes the loaded state the pending one, so the upload is still
        // owed; a state that failed to parse leaves pendingState untouched.
        if (getInt("syncNeeded") != 0 && session.currentState != null) {
            session.pendingState = session.currentState;
        }
    }
}
