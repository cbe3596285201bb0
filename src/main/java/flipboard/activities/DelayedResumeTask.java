package flipboard.activities;

/**
 * Runs shortly after a resume: checks for update and rating alerts while the activity is still
 * in front.
 */
final class DelayedResumeTask implements Runnable {
    final FlipboardActivity activity;

    DelayedResumeTask(FlipboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (this.activity.resumed && !this.activity.finished) {
            this.activity.flipboardManager.checkForAlerts(this.activity);
        }
    }
}
