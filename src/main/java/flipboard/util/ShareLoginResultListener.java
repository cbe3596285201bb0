/*
 * Turns the login screen's result into a LoginCallback call. Only RESULT_OK reaches the callback;
 * any other result is dropped without a call.
 */
package flipboard.util;

import android.app.Activity;

import flipboard.activities.ActivityResultCallback;
import flipboard.service.Account;

final class ShareLoginResultListener implements ActivityResultCallback {
    final ShareLoginDialogCallback dialogCallback;

    ShareLoginResultListener(ShareLoginDialogCallback shareLoginDialogCallback) {
        this.dialogCallback = shareLoginDialogCallback;
    }

    @Override
    public final void onResult(int requestCode, int resultCode) {
        if (resultCode == Activity.RESULT_OK) {
            // Success is judged by looking the account up under the service id, not by the result
            // code alone, so the callback can get false even after RESULT_OK.
            Account account = flipboard.service.FlipboardManager.instance.getUser().findAccount(this.dialogCallback.serviceInfo.id);
            this.dialogCallback.loginCallback.onLoginResult(account != null, this.dialogCallback.serviceInfo);
        }
    }
}
