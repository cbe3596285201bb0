/*
 * Timer task that uploads the session's pending user state, read under syncLock together with its
 * timestamp.
 */
package flipboard.service;

import java.util.TimerTask;

import flipboard.model.UserState;

/**
 * Uploads the session's pending user state when the save delay is over.
 */
final class SyncTimerTask extends TimerTask {
    final UserSession session;

    SyncTimerTask(UserSession session) {
        this.session = session;
    }

    @Override
    public final void run() {
        UserState state;
        long time;
        synchronized (session.syncLock) {
            // Clears the slot only if it still holds this task, so a task scheduled since then
            // stays recorded.
            if (session.syncTimerTask == this) {
                session.syncTimerTask = null;
            }
            state = session.pendingState;
            time = session.lastStateTime;
        }
        // With nothing pending, no upload is made.
        if (state != null) {
            session.uploadUserState(state, time, false);
        }
    }
}
