/*
 * Runs on the main thread after a failed profile update, dismissing the progress dialog and
 * showing a toast.
 */
package flipboard.activities;

import android.content.DialogInterface;

import flipboard.app.StringIds;
import flipboard.gui.MessageToast;
import flipboard.service.LoginResult;
import flipboard.util.Log;

final class LoginFailureRunnable implements Runnable {
    final LoginResultCallback parent;
    final LoginResult result;
    final String message;

    LoginFailureRunnable(LoginResultCallback loginResultCallback, String str, LoginResult loginResult) {
        parent = loginResultCallback;
        message = str;
        result = loginResult;
    }

    @Override
    public void run() {
        parent.parent.activity.dismissDialogSafely((DialogInterface) parent.parent.dialog);
        Log log = parent.parent.activity.updateLog;
        Object[] logArgs = new Object[]{message};
        // The given message is shown only when it is non-null and the result is
        // FAILED_WITH_MESSAGE. A plain FAILED result, or a null message, falls back to the generic
        // update-failed string.
        if (message == null || result != LoginResult.FAILED_WITH_MESSAGE) {
            MessageToast.showMessage(parent.parent.activity, parent.parent.activity.getResources().getString(StringIds.updateAccountFailed));
        } else {
            MessageToast.showMessage(parent.parent.activity, message);
        }
    }
}
