/*
 * When a dialog is cancelled, hands it to TOCActivity.dismissDialogSafely to perform the
 * dismissal.
 */
package flipboard.activities;

import android.content.DialogInterface;

final class CancelListener implements DialogInterface.OnCancelListener {
    final TOCActivity activity;

    CancelListener(TOCActivity tocActivity) {
        activity = tocActivity;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        this.activity.dismissDialogSafely(dialogInterface);
    }
}
