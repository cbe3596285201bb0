package flipboard.activities;

import android.content.DialogInterface;

import java.util.List;

/**
 * Runs the item-menu action at the clicked row; the list holds one DialogInterface.OnClickListener
 * per label, in label order.
 */
final class ItemMenuClickListener implements DialogInterface.OnClickListener {
    final FlipboardActivity activity;
    final List listeners;

    ItemMenuClickListener(FlipboardActivity activity, List listeners) {
        this.activity = activity;
        this.listeners = listeners;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which >= 0 && which < this.listeners.size()) {
            ((DialogInterface.OnClickListener) this.listeners.get(which)).onClick(dialog, which);
        }
    }
}
