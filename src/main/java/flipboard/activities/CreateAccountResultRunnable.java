/*
 * Applies the result of account creation on the UI thread. Success and both failure kinds first
 * dismiss the "progress" dialog shown by CreateAccountClickListener. Success then closes the
 * activity; failure shows an error toast.
 */
package flipboard.activities;

import android.app.Activity;
import android.support.v4.app.DialogFragment;

import flipboard.app.StringIds;
import flipboard.service.LoginResult;
import flipboard.util.Log;

/**
 * Handles callback run when create account succeeds/fails.
 */
final class CreateAccountResultRunnable implements Runnable {
    final CreateAccountCallback owner;

    final LoginResult result;

    final Object data;

    CreateAccountResultRunnable(CreateAccountCallback callback, LoginResult actionresult, Object obj) {
        owner = callback;
        result = actionresult;
        data = obj;
    }

    @Override
    public final void run() {
        switch (result) {
            case SUCCEEDED: {
                // The dialog may be gone already, for example after a cancel, so a missing
                // fragment is skipped.
                DialogFragment progressDialog = (DialogFragment) owner.owner.activity.getSupportFragmentManager().findFragmentByTag("progress");
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                // RESULT_OK tells the caller the account was created.
                owner.owner.activity.setResult(Activity.RESULT_OK);
                owner.owner.activity.finish();
                break;
            }

            // Both failure kinds share one path: the "progress" dialog is dismissed and an error
            // toast is shown.
            case FAILED_WITH_MESSAGE:
            case FAILED: {
                String s = (String) data;
                DialogFragment progressDialog = (DialogFragment) owner.owner.activity.getSupportFragmentManager().findFragmentByTag("progress");
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                Log log = owner.owner.activity.log;
                (new Object[1])[0] = s;
                // The text passed in is shown only for FAILED_WITH_MESSAGE when it is non-null;
                // FAILED always gets the generic string.
                if (s != null && result == LoginResult.FAILED_WITH_MESSAGE) {
                    owner.owner.activity.getToaster().showError(s);
                } else {
                    owner.owner.activity.getToaster().showError(
                            owner.owner.activity.getResources().getString(StringIds.am));
                }
                break;
            }

            // Any other result changes nothing, and the progress dialog stays open.
            default:
                break;
        }
    }
}
