/*
 * Ends a user sync: a UserState result replaces the session's state, and the outcome is reported
 * as a sync state.
 */
package flipboard.service;

import flipboard.model.UserState;

/**
 * Adopts the user state fetched from the server and reports the sync's outcome.
 */
final class SyncCallback implements ResultCallback {
    final UserSession session;

    SyncCallback(UserSession session) {
        this.session = session;
    }

    @Override
    public final void onResult(Object result) {
        if (result instanceof UserState) {
            session.applyUserState((UserState) result);
        }
        // Any result counts as a finished sync, even one that is not a UserState.
        session.markSynced();
        session.setSyncState(SyncEvent.SYNC_SUCCEEDED);
    }

    @Override
    public final void onError(String message) {
        UserSession.LOG.warning("user sync failed: %s", message);
        session.setSyncState(SyncEvent.SYNC_FAILED);
    }
}
