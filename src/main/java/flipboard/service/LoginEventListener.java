/*
 * Completes a sign-in started by LoginCallback. A sync failure and a sync success both report
 * SUCCEEDED to the original caller and announce the login on the event bus; other sync events are
 * ignored.
 */
package flipboard.service;

import flipboard.util.Observer;

final class LoginEventListener implements Observer {
    final LoginCallback parent;

    LoginEventListener(LoginCallback parent) {
        this.parent = parent;
    }

    @Override
    public final void onEvent(Object source, Object event, Object data) {
        switch ((SyncEvent) event) {
            default:
                return;
            case SYNC_FAILED:
            case SYNC_SUCCEEDED:
        }
        this.parent.callback.onEvent(this.parent.manager, LoginResult.SUCCEEDED, null);
        this.parent.manager.eventBus.notifyObservers(ManagerEvent.FLIPBOARD_ACCOUNT_LOGGED_IN, null);
    }
}
