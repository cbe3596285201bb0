/*
 * Shared daemon timer that absorbs scheduling failures up to a limit.
 */
package flipboard.service;

import java.util.Timer;
import java.util.TimerTask;

import flipboard.util.Log;

final class SharedTimer extends Timer {
    final FlipboardManager manager;
    final int maxErrors;
    int errorCount;

    SharedTimer(FlipboardManager manager, String name) {
        super(name, true);
        this.manager = manager;
        // Example: failures 1 through 9 are logged and ignored; the 10th and every later one
        // rethrow, since the count is never reset.
        this.maxErrors = 10;
    }

    @Override
    public final void cancel() {
        // The timer is still cancelled; the warning is only logged afterwards.
        super.cancel();
        FlipboardManager.serviceLog.warn("It is an error to cancel this shared timer, dudes: %T", 0);
    }

    @Override
    public final void schedule(TimerTask task, long delay) {
        try {
            super.schedule(task, delay);
            return;
        } catch (IllegalStateException exception) {
            recordError(exception);
        }
    }

    @Override
    public final void schedule(TimerTask task, long delay, long period) {
        try {
            super.schedule(task, delay, period);
            return;
        } catch (IllegalStateException exception) {
            recordError(exception);
        }
    }

    // tolerates a limited number of scheduling failures before rethrowing
    private void recordError(IllegalStateException exception) {
        int max = this.maxErrors;
        int count = this.errorCount + 1;
        this.errorCount = count;
        if (count < max) {
            Log.logger.error("ignoring timer exception %d: %s", Integer.valueOf(this.errorCount), exception);
            return;
        }
        throw exception;
    }
}
