/*
 * Watches a pair of current and previous boolean values. Whenever the current value is true, it
 * schedules a flush for the current user, if there is one, and tells the manager the sync
 * finished; a false value does nothing.
 */
package flipboard.service;

import flipboard.util.Log;
import flipboard.util.Observer;

final class ServiceStateListener implements Observer {
    final FlipboardManager manager;

    ServiceStateListener(FlipboardManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onEvent(Object source, Object current, Object previous) {
        Boolean currentState = (Boolean) current;
        Boolean previousState = (Boolean) previous;
        Log log = FlipboardManager.serviceLog;
        Object[] args = new Object[2];
        args[0] = currentState;
        args[1] = previousState;
        // A null current value makes this unboxing throw.
        if (currentState) {
            if (this.manager.currentUser != null) {
                this.manager.currentUser.scheduleFlush();
            }
            FlipboardManager.onSyncFinished(this.manager);
        }
    }
}
