/*
 * Handles the server reply to an account-creation request. It makes sure a session exists for the
 * returned id and records the service account on it. It then announces the account on the
 * manager's event bus and reports success to the caller; a failure skips all session work and
 * passes the server message straight through.
 */
package flipboard.service;

import flipboard.model.AccountPayload;
import flipboard.util.Observer;

final class AccountCreateCallback extends FlapCallback {
    final FlipboardManager manager;
    final Observer callback;

    AccountCreateCallback(FlipboardManager manager, Observer callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public final void onResult(Object result) {
        AccountPayload payload = (AccountPayload) result;
        // The numeric id becomes a string so it can be compared with the session's uid.
        String uid = String.valueOf(payload.id);
        UserSession user = FlipboardManager.instance.getUser();
        // switch to a new session when the account belongs to another user
        if (!uid.equals(user.uid)) {
            user = new UserSession(uid);
            FlipboardManager.instance.setCurrentUser(user);
            user.syncNow();
        }
        user.fetchAccountIfMissing(payload.serviceName, payload.userId);
        this.manager.eventBus.notifyObservers(ManagerEvent.FLIPBOARD_ACCOUNT_CREATED, user);
        this.callback.onEvent(FlipboardManager.instance, LoginResult.SUCCEEDED, payload);
    }

    @Override
    public final void onStatus(int code, String message) {
        // The status code is ignored, so every failure reaches the caller as FAILED with the
        // server text.
        this.callback.onEvent(FlipboardManager.instance, LoginResult.FAILED, message);
    }
}
