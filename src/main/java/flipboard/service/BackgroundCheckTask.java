package flipboard.service;

import java.util.TimerTask;

/**
 * Fires 2 s after the last activity stopped without another one starting: the app is in the
 * background.
 */
final class BackgroundCheckTask extends TimerTask {
    final FlipboardManager manager;

    BackgroundCheckTask(FlipboardManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        manager.onBackgroundTimeout();
    }
}
