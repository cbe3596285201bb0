package flipboard.activities;

import flipboard.gui.dialog.ChoiceDialogListener;

final class ShorteningDialogListener extends ChoiceDialogListener {
    final ShowShorteningDialog parent;

    ShorteningDialogListener(ShowShorteningDialog parent) {
        this.parent = parent;
    }

    @Override
    public final void onNegativeButtonClicked(android.support.v4.app.d dialog) {
        dialog.a();
        this.parent.listener.onDone();
    }
}
