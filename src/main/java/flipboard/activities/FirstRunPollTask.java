/*
 * Timer task that polls until the manager is ready, then cancels itself and posts the action to
 * the UI thread. It also cancels itself, without posting, once the retained observer is marked
 * cancelled.
 */
package flipboard.activities;

import java.util.TimerTask;

final class FirstRunPollTask extends TimerTask {
    final FirstRunActivity activity;
    final Runnable action;
    FirstRunPollTask(FirstRunActivity activity,
                     Runnable action) {
        this.activity = activity;
        this.action = action;
    }
    @Override
    public void run() {
        if (activity.flipboardManager.isReady()) {
            cancel();
            activity.flipboardManager.postToUi(action);
        } else if (activity.retainedState.cancelled) {
            // Cancelled.
            cancel();
        }
    }
}
