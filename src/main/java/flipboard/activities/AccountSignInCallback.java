package flipboard.activities;

import flipboard.service.LoginResult;
import flipboard.service.FlipboardManager;
import flipboard.util.Observer;

/**
 * Receives the result of an account action and handles it on the UI thread.
 */
final class AccountSignInCallback implements Observer {
    final CreateAccountActivity activity;

    AccountSignInCallback(CreateAccountActivity activity) {
        this.activity = activity;
    }

    /**
     * The manager comes from FlipboardManager.instance, not from obj. The result is handled on the
     * UI thread.
     */
    @Override
    public final void onEvent(Object obj, Object arg, Object arg1) {
        LoginResult actionresult = (LoginResult) arg;
        FlipboardManager flipboardmanager = FlipboardManager.instance;
        flipboardmanager.postToMain(
                new AccountSignInResultRunnable(this, actionresult, arg1));
    }
}
