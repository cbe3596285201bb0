package flipboard.activities;

import android.support.v4.app.DialogFragment;

import flipboard.gui.dialog.DialogListener;

/**
 * The sign-in error dialog. The native form stays open so the user can try again; a failed web
 * sign-in closes the screen.
 */
final class ErrorDialogListener extends DialogListener {
    final ServiceLoginActivity activity;

    ErrorDialogListener(ServiceLoginActivity serviceLoginActivity) {
        activity = serviceLoginActivity;
    }

    @Override
    public void onDismiss(DialogFragment dialog) {
        if (!activity.isNativeLogin() && !activity.isFinishing()) {
            activity.finish();
        }
    }
}
