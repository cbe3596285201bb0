/*
 * Runnable that flushes the manager's sync manager when run, so the flush can be posted as a task.
 */
package flipboard.service;

final class ReloadRunnable implements Runnable {
    final FlipboardManager manager;

    ReloadRunnable(FlipboardManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        this.manager.getSyncManager().flush();
    }
}
