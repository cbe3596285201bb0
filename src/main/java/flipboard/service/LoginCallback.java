/*
 * Handles the server reply to a sign-in. Success builds a fresh session for the returned id, makes
 * it current, and leaves the caller's success report to a LoginEventListener that waits for a sync
 * outcome. Failures and cancellation report straight to the caller with a localized message.
 */
package flipboard.service;

import android.content.res.Resources;

import flipboard.app.R;
import flipboard.io.Connectivity;
import flipboard.model.AccountPayload;
import flipboard.util.Observer;

final class LoginCallback extends FlapCallback {
    final FlipboardManager manager;
    final Observer callback;

    LoginCallback(FlipboardManager manager, Observer callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public final void onResult(Object result) {
        AccountPayload payload = (AccountPayload) result;
        String uid = String.valueOf(payload.id);
        // Unlike account creation, a new session is built even when the id matches the current
        // user.
        UserSession user = new UserSession(uid);
        user.fetchAccountIfMissing(payload.serviceName, payload.userId);
        this.manager.setCurrentUser(user);
        // The caller is not told anything here; the listener calls it when a sync success or
        // failure event arrives.
        user.addObserver(new LoginEventListener(this));
    }

    public final void onCancel() {
        String message = this.manager.appContext.getResources().getString(R.string.service_login_failed);
        this.callback.onEvent(this.manager, LoginResult.FAILED, message);
    }

    @Override
    public final void onStatus(int code, String message) {
        Resources resources = this.manager.appContext.getResources();
        LoginResult result;
        switch (code) {
            default:
                // Code 2100 gives SWITCHAROO with no message. Any other unlisted code gets the
                // generic error text when connected and the no-connectivity text when offline,
                // e.g. code 500 offline yields FAILED with the no-connectivity string.
                if (code == 2100) {
                    result = LoginResult.SWITCHAROO;
                    message = null;
                } else {
                    boolean connected = Connectivity.instance.isConnected();
                    if (connected) {
                        result = LoginResult.FAILED;
                        message = resources.getString(R.string.service_login_error);
                    } else {
                        result = LoginResult.FAILED;
                        message = resources.getString(R.string.service_login_no_connectivity);
                    }
                }
                break;
            // Both codes share the already-exists message; as the last case it needs no break.
            case 1102:
            case 1107:
                result = LoginResult.FAILED;
                message = resources.getString(R.string.service_login_already_exists);
        }
        this.callback.onEvent(this.manager, result, message);
    }
}
