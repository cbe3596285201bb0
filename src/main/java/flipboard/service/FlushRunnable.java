/*
 * Flushes the manager's cookie store when run, letting the flush be posted as a task.
 */
package flipboard.service;

final class FlushRunnable implements Runnable {
    final FlipboardManager manager;

    FlushRunnable(FlipboardManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        this.manager.getCookieStore().flush();
    }
}
