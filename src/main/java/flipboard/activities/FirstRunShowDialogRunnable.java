/*
 * Deferred task that shows the first-run dialog under the shared FirstRunActivity.dialogId, so the
 * show can be posted to run later.
 */
package flipboard.activities;

final class FirstRunShowDialogRunnable implements Runnable {
    final FirstRunActivity activity;
    FirstRunShowDialogRunnable(FirstRunActivity activity) {
        this.activity = activity;
    }
    @Override
    public void run() {
        activity.showDialog(FirstRunActivity.dialogId);
    }
}
