/*
 * Observes the profile update and moves its outcome to the main thread. Success posts
 * LoginSuccessRunnable; either failure posts LoginFailureRunnable, with data as the message.
 */
package flipboard.activities;

import flipboard.service.FlipboardManager;
import flipboard.service.LoginResult;
import flipboard.util.Observer;

final class LoginResultCallback implements Observer {
    final LoginClickListener parent;

    LoginResultCallback(LoginClickListener loginClickListener) {
        parent = loginClickListener;
    }

    @Override
    public void onEvent(Object sender, Object event, Object data) {
        // sender must be a FlipboardManager and event a LoginResult, or these casts throw.
        FlipboardManager flipboardManager = (FlipboardManager) sender;
        LoginResult loginResult = (LoginResult) event;
        switch (loginResult) {
            case SUCCEEDED:
                flipboardManager.postToMain(new LoginSuccessRunnable(this));
                return;
            case FAILED_WITH_MESSAGE:
            case FAILED:
                flipboardManager.postToMain(new LoginFailureRunnable(this, (String) data, loginResult));
                return;
            // Any other LoginResult is ignored, and the progress dialog stays up.
            default:
                return;
        }
    }
}
