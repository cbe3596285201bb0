package flipboard.activities;

import android.support.v4.app.DialogFragment;

import flipboard.gui.dialog.DialogListener;

/**
 * The "signing in" dialog of the native form: cancelling it gives up the sign-in.
 */
final class AuthenticatingDialogListener extends DialogListener {
    final ServiceLoginActivity activity;

    AuthenticatingDialogListener(ServiceLoginActivity serviceLoginActivity) {
        activity = serviceLoginActivity;
    }

    @Override
    public void onCancel(DialogFragment dialog) {
        activity.finish();
    }
}
