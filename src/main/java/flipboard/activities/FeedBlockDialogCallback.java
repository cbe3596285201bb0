/*
 * Positive-button handler of the mute-everywhere dialog: it mutes the item through the activity's
 * section manager, passing a null section rather than the activity's current one.
 */
package flipboard.activities;

import android.support.v4.app.DialogFragment;

import flipboard.gui.dialog.DialogListener;
import flipboard.service.Section;

final class FeedBlockDialogCallback extends DialogListener {
    final FeedBlockDialogListener parent;
    FeedBlockDialogCallback(FeedBlockDialogListener parent) {
        this.parent = parent;
    }
    @Override
    public final void onPositiveClick(DialogFragment dialog) {
        parent.activity.sectionManager.muteItem(parent.item, (Section) null);
    }
}
