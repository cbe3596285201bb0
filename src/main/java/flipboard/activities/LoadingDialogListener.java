package flipboard.activities;

import android.support.v4.app.DialogFragment;

import flipboard.gui.dialog.DialogListener;

/**
 * The "loading" dialog over the sign-in web page: cancelling it leaves the screen.
 */
final class LoadingDialogListener extends DialogListener {
    final ServiceLoginActivity activity;

    LoadingDialogListener(ServiceLoginActivity serviceLoginActivity) {
        activity = serviceLoginActivity;
    }

    @Override
    public void onCancel(DialogFragment dialog) {
        activity.finish();
    }
}
