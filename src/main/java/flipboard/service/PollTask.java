/*
 * Timer task that asks the manager to poll services whenever the timer fires it.
 */
package flipboard.service;

import java.util.TimerTask;

final class PollTask extends TimerTask {
    final FlipboardManager manager;

    PollTask(FlipboardManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        this.manager.pollServices();
    }
}
