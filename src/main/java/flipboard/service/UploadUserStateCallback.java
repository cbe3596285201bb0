package flipboard.service;

import flipboard.model.UserState;

/**
 * Handles the server's answer to an uploaded user state: the pending state is done with unless a
 * newer one was made meanwhile, and the state the server returns is adopted.
 */
final class UploadUserStateCallback implements ResultCallback {
    final UserSession session;
    final UserState uploaded;
    final long stateTime;
    final boolean retry;

    UploadUserStateCallback(UserSession session, UserState uploaded, long stateTime, boolean retry) {
        this.session = session;
        this.uploaded = uploaded;
        this.stateTime = stateTime;
        this.retry = retry;
    }

    @Override
    public final void onResult(Object result) {
        synchronized (session.syncLock) {
            if (session.pendingState == uploaded && session.lastStateTime == stateTime) {
                session.pendingState = null;
            }
        }
        if (result instanceof UserState) {
            session.applyUserState((UserState) result);
        }
        session.refreshUserState();
    }

    @Override
    public final void onError(String message) {
        UserSession.LOG.warning("failed to upload user state: %s", message);
    }
}
