/*
 * Handles the login dialog's positive button by starting ServiceLoginActivity for the tablet
 * account's service.
 */
package flipboard.gui;

import android.content.Intent;

import flipboard.activities.FlipboardActivity;
import flipboard.activities.ServiceLoginActivity;
import flipboard.gui.dialog.DialogListener;

final class SocialBarLoginDialogCallback extends DialogListener {
    final SocialBarLoginClickListener parent;
    final FlipboardActivity activity;

    SocialBarLoginDialogCallback(SocialBarLoginClickListener socialBarLoginClickListener, FlipboardActivity fbActivity) {
        this.parent = socialBarLoginClickListener;
        this.activity = fbActivity;
    }

    @Override
    public final void onPositiveClick(android.support.v4.app.DialogFragment dialog) {
        // Nothing happens unless the activity is resumed. The result observer is registered before
        // the login activity starts, so it is already listening when the account event arrives;
        // the intent also carries viewSectionAfterSuccess set to false.
        if (this.activity.isResumed()) {
            this.parent.tablet.flipboardManager.addObserver(new SocialBarLoginResultListener(this));
            Intent intent = new Intent(this.activity, ServiceLoginActivity.class);
            intent.putExtra("service", this.parent.tablet.account.service);
            intent.putExtra("viewSectionAfterSuccess", false);
            this.activity.startActivity(intent);
        }
    }
}
