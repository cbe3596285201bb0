/*
 * Backs the login prompt from SocialHelper.showLoginDialog. Only the positive button does
 * anything: it opens the login screen for the service, and ShareLoginResultListener later tells
 * the captured LoginCallback whether an account for that service now exists.
 */
package flipboard.util;

import android.content.Intent;
import android.support.v4.app.DialogFragment;

import flipboard.activities.FlipboardActivity;
import flipboard.activities.ServiceLoginActivity;
import flipboard.gui.dialog.DialogListener;
import flipboard.model.ConfigService;

final class ShareLoginDialogCallback extends DialogListener {
    final FlipboardActivity activity;
    final ConfigService serviceInfo;
    final LoginCallback loginCallback;

    ShareLoginDialogCallback(FlipboardActivity flipboardActivity, ConfigService serviceInfo, LoginCallback loginCallback) {
        this.activity = flipboardActivity;
        this.serviceInfo = serviceInfo;
        this.loginCallback = loginCallback;
    }

    /**
     * Declining does nothing, so the LoginCallback is not called.
     */
    @Override
    public final void onNegativeButton(DialogFragment dialog) {
    }

    @Override
    public final void onPositiveClick(DialogFragment dialog) {
        Intent intent = new Intent(this.activity, ServiceLoginActivity.class);
        intent.putExtra("service", this.serviceInfo.id);
        intent.putExtra("viewSectionAfterSuccess", false);
        // Request code 0, unlike the 201 used by the like login flow.
        this.activity.startActivityWithCallback(intent, 0, new ShareLoginResultListener(this));
    }

    @Override
    public final void onCancel(DialogFragment dialog) {
    }
}
