/*
 * One delayed run of a Debouncer, created and scheduled by Debouncer.schedule().
 */
package flipboard.util;

import java.util.TimerTask;

final class DebounceTask extends TimerTask {
    final Debouncer owner;

    DebounceTask(Debouncer owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // Clearing the slot and firing happen only if this task is still the pending one, so a
        // task replaced by a newer schedule() call does nothing.
        if (this.owner.pendingTask.compareAndSet(this, null)) {
            this.owner.fire();
        }
    }
}
