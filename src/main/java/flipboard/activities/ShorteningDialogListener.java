/*
 * Cancel button on the url shortening progress dialog: dismisses the dialog and calls onDone on
 * the listener given to ShowShorteningDialog.
 */
package flipboard.activities;

import flipboard.gui.dialog.DialogListener;

final class ShorteningDialogListener extends DialogListener {
    final ShowShorteningDialog parent;

    ShorteningDialogListener(ShowShorteningDialog parent) {
        this.parent = parent;
    }

    @Override
    public final void onNegativeButton(android.support.v4.app.DialogFragment dialog) {
        dialog.dismiss();
        this.parent.listener.onDone();
    }
}
