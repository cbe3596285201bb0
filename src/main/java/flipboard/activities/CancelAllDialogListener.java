package flipboard.activities;

import flipboard.gui.dialog.ChoiceDialogListener;
import flipboard.service.CompletionListener;

final class CancelAllDialogListener extends ChoiceDialogListener {
    final ComposeFragment activity;
    final CompletionListener first;
    final CompletionListener second;

    CancelAllDialogListener(ComposeFragment activity, CompletionListener first, CompletionListener second) {
        this.activity = activity;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void onNegativeButtonClicked(android.support.v4.app.d dialog) {
        // The negative button ends both pending requests: first and second each get onDone, in
        // that order.
        dialog.a();
        this.first.onDone();
        this.second.onDone();
    }
}
