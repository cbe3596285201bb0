/*
 * Collapses a burst of schedule() calls into one fire() call, made one second after the last call
 * in the burst, on a timer shared by all debouncers. Each call cancels the pending DebounceTask
 * and installs a new one, and the task clears the pending slot before firing, so a replaced task
 * never fires. fire() runs on the timer's thread, not on the caller's.
 */
package flipboard.util;

import flipboard.service.FlipboardManager;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicReference;

public abstract class Debouncer {
    private static Timer timer = FlipboardManager.instance.sharedTimer;
    final AtomicReference pendingTask = new AtomicReference();


    public final synchronized void schedule() {
        DebounceTask newTask = new DebounceTask(this);
        TimerTask prevTask = (TimerTask) pendingTask.get();
        if (pendingTask.compareAndSet(prevTask, newTask)) {
            if (prevTask != null) {
                // cancel() returns false when the old task has already run or is running.
                if (!prevTask.cancel()) {
                    Log.ERRORS.log("Timer task ran even though we canceled...argh");
                }
            }
            // The delay is in milliseconds, so each call pushes firing back to a full second after
            // it.
            timer.schedule(newTask, 1000);
        } else {
            Log errorLogger = Log.ERRORS;
            Object[] objArr = new Object[1];
            objArr[0] = newTask;
        }
    }


    public abstract void fire();
}
