package flipboard.activities;

/**
 * Navigates up from compose: back to the screen that opened it, or to the TOC when the app was
 * entered here from outside.
 */
final class ComposeLaunchRunnable implements Runnable {
    final ComposeActivity activity;

    ComposeLaunchRunnable(ComposeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (this.activity.launchedByFlipboard) {
            ComposeActivity.callSuperOnBackPressed(this.activity);
        } else {
            this.activity.startActivityAndFinish(TOCActivity.class);
        }
    }
}
