/*
 * Timer task that runs the manager's periodic refresh each time the timer fires it.
 */
package flipboard.service;

import java.util.TimerTask;

final class PeriodicRefreshTask extends TimerTask {
    final FlipboardManager manager;

    PeriodicRefreshTask(FlipboardManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        this.manager.periodicRefresh();
    }
}
