package flipboard.activities;

import flipboard.service.UserSession;

/**
 * Posted when an activity pauses: pending user-state changes are written out soon.
 */
final class PauseTask implements Runnable {
    final FlipboardActivity activity;

    PauseTask(FlipboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        UserSession user = this.activity.flipboardManager.getUser();
        if (user != null) {
            user.scheduleFlush();
        }
    }
}
