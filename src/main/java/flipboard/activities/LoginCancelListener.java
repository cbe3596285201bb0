/*
 * Cancelling the account-update progress dialog cancels the pending request, if one is stored,
 * then dismisses the dialog through the activity.
 */
package flipboard.activities;

import android.content.DialogInterface;

import flipboard.service.FlapRequest2;

import java.util.concurrent.atomic.AtomicReference;

final class LoginCancelListener implements DialogInterface.OnCancelListener {
    final LoginClickListener parent;
    final AtomicReference reference;

    LoginCancelListener(LoginClickListener loginClickListener, AtomicReference atomicReference) {
        this.parent = loginClickListener;
        this.reference = atomicReference;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        // The reference is filled only after updateProfile returns, so a cancel before then finds
        // null and only dismisses.
        if (this.reference.get() != null) {
            ((FlapRequest2) this.reference.get()).cancel();
        }
        this.parent.activity.dismissDialogSafely(dialogInterface);
    }
}
