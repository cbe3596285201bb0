package flipboard.activities;

import flipboard.app.R;
import flipboard.model.UserInfo;
import flipboard.service.FlapCallback;
import flipboard.service.FlipboardManager;

/**
 * Result of a service sign-in. The server answers a sign-in with the account it linked; the
 * user's accounts (UserInfo) are then fetched, and with them the login is finished through
 * onLoginSucceeded. A failure shows the server's message in the error dialog.
 */
final class NativeLoginObserver extends FlapCallback {
    final ServiceLoginActivity activity;

    NativeLoginObserver(ServiceLoginActivity serviceLoginActivity) {
        activity = serviceLoginActivity;
    }

    /** Asks the server for the user's accounts; the answer comes back to onResult. */
    final void fetchUserInfo() {
        FlipboardManager manager = activity.flipboardManager;
        manager.getSelf().fetchUserInfo(manager.getUser(), 0, this);
    }

    @Override
    public void onResult(Object result) {
        if (result instanceof UserInfo) {
            final UserInfo userInfo = (UserInfo) result;
            activity.flipboardManager.postToMain(new Runnable() {
                @Override
                public void run() {
                    activity.onLoginSucceeded(userInfo);
                }
            });
        } else {
            fetchUserInfo();
        }
    }

    @Override
    public void onStatus(int statusCode, final String statusText) {
        activity.flipboardManager.postToMain(new Runnable() {
            @Override
            public void run() {
                activity.dismissDialog("authenticating");
                activity.dismissDialog("loading");
                String message = statusText;
                if (message == null || message.length() == 0) {
                    message = activity.getResources().getString(R.string.service_login_failed);
                }
                activity.showError(message);
            }
        });
    }
}
