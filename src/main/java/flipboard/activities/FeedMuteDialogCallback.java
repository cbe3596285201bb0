/*
 * Positive-button handler of the mute-in-section dialog: it mutes the item through the section
 * manager, scoped to the activity's current section.
 */
package flipboard.activities;

import android.support.v4.app.DialogFragment;

import flipboard.gui.dialog.DialogListener;

final class FeedMuteDialogCallback extends DialogListener {
    final FeedMuteDialogListener parent;
    FeedMuteDialogCallback(FeedMuteDialogListener parent) {
        this.parent = parent;
    }
    @Override
    public final void onPositiveClick(DialogFragment dialog) {
        parent.activity.sectionManager.muteItem(parent.item, parent.activity.section);
    }
}
