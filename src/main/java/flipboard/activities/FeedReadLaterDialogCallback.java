/*
 * Positive handler of the read-later login prompt. It stores the item in the activity's
 * currentItem, then starts ReadLaterActivity for a result with request code 1, which the activity
 * receives later.
 */
package flipboard.activities;

import android.content.Intent;
import android.support.v4.app.DialogFragment;

import flipboard.gui.dialog.DialogListener;

/** Remembers the pending item and opens the read-later login screen. */
final class FeedReadLaterDialogCallback extends DialogListener {
    final FeedReadLaterMenuListener parent;
    FeedReadLaterDialogCallback(FeedReadLaterMenuListener parent) {
        this.parent = parent;
    }
    @Override
    public final void onPositiveClick(DialogFragment dialog) {
        parent.activity.currentItem = parent.item;
        Intent intent = new Intent(parent.flipboardActivity, ReadLaterActivity.class)
            .putExtra("finishOnSuccessfulLogin", true);
        parent.activity.startActivityForResult(intent, 1);
    }
}
