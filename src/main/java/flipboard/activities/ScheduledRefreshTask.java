package flipboard.activities;

import flipboard.service.UserSession;

/**
 * The refresh asked for by scheduleRefresh: clears the pending flag, then refreshes the cover
 * stories if they are older than the sync interval (10 minutes).
 */
final class ScheduledRefreshTask implements Runnable {
    final FlipboardActivity activity;

    ScheduledRefreshTask(FlipboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        FlipboardActivity.refreshScheduled = false;
        UserSession user = this.activity.flipboardManager.getUser();
        if (user != null && !this.activity.finished) {
            user.refreshIfStale(600000L);
        }
    }
}
