/*
 * Positive-button handler of the flag confirmation dialog. It first updates the item in the
 * activity, then sends a flag request with the reason inappropriate for the item and section
 * chosen in FeedFlagMenuListener.
 */
package flipboard.activities;

import android.support.v4.app.DialogFragment;

import flipboard.gui.dialog.DialogListener;
import flipboard.service.UserSession;

final class FeedFlagDialogCallback extends DialogListener {
    final FeedFlagMenuListener parent;
    FeedFlagDialogCallback(FeedFlagMenuListener parent) {
        this.parent = parent;
    }
    @Override
    public final void onPositiveClick(DialogFragment dialog) {
        UserSession userSession = parent.activity.flipboardManager.getUser();
        parent.activity.updateItem(parent.item);
        // The reply goes to FeedFlagServiceCallback, which logs the item id on error.
        parent.activity.flipboardManager.getSelf()
                                        .flagItem(userSession, parent.section, parent.item, "inappropriate",
                                                new FeedFlagServiceCallback(this));
    }
}
