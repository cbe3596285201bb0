/*
 * Cancels the account creation started by CreateAccountClickListener when its progress dialog is
 * cancelled, then dismisses the dialog; the request is read from the AtomicReference the two
 * share.
 */
package flipboard.activities;

import android.support.v4.app.DialogFragment;

import java.util.concurrent.atomic.AtomicReference;

import flipboard.gui.dialog.DialogListener;
import flipboard.service.FlapRequest2;

final class CreateAccountCancelDialog extends DialogListener {
    final CreateAccountClickListener owner;
    final AtomicReference reference;

    CreateAccountCancelDialog(CreateAccountClickListener listener, AtomicReference atomicreference) {
        super();
        owner = listener;
        reference = atomicreference;
    }

    @Override
    public final void onCancel(android.support.v4.app.DialogFragment dialogfragment) {
        // The reference is still empty if the dialog is cancelled before createAccount has
        // returned, because the dialog is shown before the request is stored.
        if (reference.get() != null) {
            ((FlapRequest2) reference.get()).cancel();
        }

        dialogfragment.dismiss();
    }
}
