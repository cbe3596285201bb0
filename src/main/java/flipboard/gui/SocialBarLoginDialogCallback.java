package flipboard.gui;

import android.content.Intent;

import flipboard.activities.FlipboardActivity;
import flipboard.activities.ServiceLoginActivity;
import flipboard.gui.dialog.ChoiceDialogListener;

final class SocialBarLoginDialogCallback extends ChoiceDialogListener {
    final SocialBarLoginClickListener parent;
    final FlipboardActivity activity;

    SocialBarLoginDialogCallback(SocialBarLoginClickListener socialBarLoginClickListener, FlipboardActivity fbActivity) {
        this.parent = socialBarLoginClickListener;
        this.activity = fbActivity;
    }

    @Override
    public final void onConfirm(android.support.v4.app.d dialog) {
        // Nothing happens unless the activity is resumed. The observer is registered before login
        // starts, so the account event cannot arrive before anyone listens.
        if (this.activity.isResumed()) {
            this.parent.tablet.appService.addObserver(new SocialBarLoginResultListener(this));
            Intent intent = new Intent(this.activity, ServiceLoginActivity.class);
            intent.putExtra("service", this.parent.tablet.account.service);
            intent.putExtra("viewSectionAfterSuccess", false);
            this.activity.startActivity(intent);
        }
    }
}
