/*
 * Observer holding the manager and a callback: a sync success or failure reports SUCCEEDED to the
 * callback and announces the login on the event bus, and other sync events are ignored.
 */
package flipboard.service;

import flipboard.util.Observer;

final class SyncEventListener implements Observer {

    final Observer callback;
    final FlipboardManager parent;

    SyncEventListener(FlipboardManager flipboardmanager, Observer observer) {
        super();
        parent = flipboardmanager;
        callback = observer;
    }

    @Override
    public final void onEvent(Object source, Object event, Object data) {
        switch ((SyncEvent) event) {
            case SYNC_FAILED:
            case SYNC_SUCCEEDED:
                callback.onEvent(parent, LoginResult.SUCCEEDED, null);
                parent.eventBus.notifyObservers(ManagerEvent.FLIPBOARD_ACCOUNT_LOGGED_IN, null);
                return;
            default:
                break;
        }
    }
}
