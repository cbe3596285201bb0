/*
 * Forwards a tap on dialog item i to listeners.get(i), passing the underlying Dialog and the same
 * index. showShareMenu adds labels and actions in matching order, so the two lists stay paired.
 */
package flipboard.util;

import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;

import flipboard.gui.dialog.DialogListener;

import java.util.List;

final class ShareChoiceDialogListener extends DialogListener {
    final List listeners;

    ShareChoiceDialogListener(List list) {
        this.listeners = list;
    }

    @Override
    public final void onItemClick(DialogFragment dialog, int i) {
        ((DialogInterface.OnClickListener) this.listeners.get(i)).onClick(dialog.getDialog(), i);
    }
}
