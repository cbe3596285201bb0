package flipboard.service;

import flipboard.model.AccountPayload;
import flipboard.util.Observer;

/**
 * Handles the account made from a single sign-on: a different uid gets a new session, which is
 * synced; observers hear of the new account and the caller gets SUCCEEDED.
 */
final class CreateWithSsoCallback extends FlapCallback {
    final FlipboardManager manager;
    final Observer callback;

    CreateWithSsoCallback(FlipboardManager manager, Observer callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public final void onResult(Object result) {
        AccountPayload payload = (AccountPayload) result;
        String uid = String.valueOf(payload.id);
        UserSession user = manager.getUser();
        if (!uid.equals(user.uid)) {
            user = new UserSession(uid);
            manager.setCurrentUser(user);
            user.syncNow();
        }
        manager.eventBus.notifyObservers(ManagerEvent.FLIPBOARD_ACCOUNT_CREATED, user);
        callback.onEvent(manager, LoginResult.SUCCEEDED, payload);
    }

    @Override
    public final void onStatus(int code, String message) {
        callback.onEvent(manager, message != null && message.length() > 0 ? LoginResult.FAILED_WITH_MESSAGE : LoginResult.FAILED, message);
    }
}
