/*
 * Runnable that calls TOCActivity.refreshIfNeeded when it runs.
 */
package flipboard.activities;

final class AutoRefreshRunnable implements Runnable {
    final TOCActivity activity;

    AutoRefreshRunnable(TOCActivity tocActivity) {
        activity = tocActivity;
    }

    @Override
    public void run() {
        activity.refreshIfNeeded();
    }
}
