/*
 * Dialog listener whose negative button dismisses the dialog and calls onDone on two completion
 * listeners in order. For the compose callbacks in this package, onDone sets their cancelled flag,
 * so results that arrive later are ignored.
 */
package flipboard.activities;

import flipboard.gui.dialog.DialogListener;
import flipboard.service.CompletionListener;

final class CancelAllDialogListener extends DialogListener {
    final ComposeFragment activity;
    final CompletionListener first;
    final CompletionListener second;

    CancelAllDialogListener(ComposeFragment activity, CompletionListener first, CompletionListener second) {
        this.activity = activity;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void onNegativeButton(android.support.v4.app.DialogFragment dialog) {
        dialog.dismiss();
        this.first.onDone();
        this.second.onDone();
    }
}
