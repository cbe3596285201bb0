/*
 * On click, sends the trimmed account name and the first avatar URL as a profile update, with a
 * cancellable progress dialog shown meanwhile. Nothing happens while an app update is available.
 */
package flipboard.activities;

import android.view.View;

import flipboard.app.StringIds;
import flipboard.gui.dialog.FLProgressDialog;

import java.util.concurrent.atomic.AtomicReference;

final class LoginClickListener implements View.OnClickListener {
    final UpdateAccountActivity activity;
    FLProgressDialog dialog;

    LoginClickListener(UpdateAccountActivity updateAccountActivity) {
        activity = updateAccountActivity;
    }

    @Override
    public void onClick(View view) {
        if (!activity.flipboardManager.hasUpdateAvailable()) {
            String trim = activity.accountNameView.getText().toString().trim();
            // The request is stored here after updateProfile returns, so the cancel listener made
            // below can cancel it later.
            final AtomicReference atomicReference = new AtomicReference();
            dialog = new FLProgressDialog(activity, StringIds.updatingAccount);
            dialog.setOnCancelListener(new LoginCancelListener(this, atomicReference));
            activity.showDialogSafely(dialog);
            atomicReference.set(activity.flipboardManager.updateProfile(trim, activity.avatarUrls[0], new LoginResultCallback(this)));
        }
    }
}
