package flipboard.activities;

import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;

import java.util.List;

import flipboard.gui.dialog.DialogListener;

/**
 * Forwards a selected dialog item to the click listener at the same position.
 */
final class FeedDialogItemCallback extends DialogListener {
    final FeedActivity activity;
    /**
     * One DialogInterface.OnClickListener per dialog item, in display order; any other element
     * type fails the cast.
     */
    final List items;
    FeedDialogItemCallback(FeedActivity activity, List items) {
        this.activity = activity;
        this.items = items;
    }
    @Override
    public void onItemClick(DialogFragment dialog, int which) {
        ((DialogInterface.OnClickListener) items.get(which)).onClick(dialog.getDialog(), which);
    }
}
