package flipboard.activities;

/**
 * The font scale changed while the activity was away: rebuild it with the new scale.
 */
final class ScaledDensityChangeTask implements Runnable {
    final FlipboardActivity activity;

    ScaledDensityChangeTask(FlipboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (!this.activity.finished) {
            this.activity.restartActivity();
        }
    }
}
