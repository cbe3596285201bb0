/*
 * FirstRunCancelListener posts this task to the UI thread after a cancel; it resets the manager's
 * session.
 */
package flipboard.activities;

final class FirstRunTocCancelRunnable implements Runnable {
    final FirstRunTocObserver observer;
    FirstRunTocCancelRunnable(FirstRunTocObserver observer) {
        this.observer = observer;
    }
    @Override
    public void run() {
        observer.activity.flipboardManager.resetSession();
    }
}
