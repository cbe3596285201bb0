package flipboard.service;

import flipboard.util.Log;
import flipboard.util.Observer;

/**
 * Relays sync events onto the manager's event bus under matching manager event names: a sections
 * change carries no data, account additions and removals forward their data unchanged, and every
 * other sync event is dropped.
 */
final class AccountEventHandler implements Observer {
    final FlipboardManager manager;

    AccountEventHandler(FlipboardManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onEvent(Object source, Object event, Object data) {
        // The cast throws if the event object is not a sync event.
        switch ((SyncEvent) event) {
            default:
                return;
            case SECTIONS_CHANGED:
                this.manager.eventBus.notifyObservers(ManagerEvent.SECTIONS_CHANGED, null);
                return;
            case ACCOUNT_ADDED: {
                Log log = FlipboardManager.serviceLog;
                Object[] args = {data};
                this.manager.eventBus.notifyObservers(ManagerEvent.ADD_ACCOUNT, data);
                return;
            }
            case ACCOUNT_REMOVED: {
                Log log = FlipboardManager.serviceLog;
                Object[] args = {data};
                this.manager.eventBus.notifyObservers(ManagerEvent.REMOVE_ACCOUNT, data);
                return;
            }
        }
    }
}
