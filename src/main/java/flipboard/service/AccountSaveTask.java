/*
 * Wraps one session save in a Runnable so the manager's saveSession call can be posted and run
 * later.
 */
package flipboard.service;

final class AccountSaveTask implements Runnable {
    final UserSession account;
    final FlipboardManager manager;

    AccountSaveTask(FlipboardManager manager, UserSession account) {
        this.manager = manager;
        this.account = account;
    }

    @Override
    public final void run() {
        this.manager.saveSession(this.account);
    }
}
