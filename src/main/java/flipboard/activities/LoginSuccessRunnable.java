package flipboard.activities;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Runs on the main thread once the profile update succeeded: the progress dialog goes away and
 * the update-account screen closes with RESULT_OK.
 */
final class LoginSuccessRunnable implements Runnable {
    final LoginResultCallback parent;

    LoginSuccessRunnable(LoginResultCallback loginResultCallback) {
        parent = loginResultCallback;
    }

    @Override
    public void run() {
        UpdateAccountActivity activity = parent.parent.activity;
        activity.dismissDialogSafely((DialogInterface) parent.parent.dialog);
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }
}
