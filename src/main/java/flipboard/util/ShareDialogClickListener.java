/*
 * Share-menu action for the "send to more" entry that opens the share dialog for the captured
 * item. The activity is cast to FragmentActivity because showShareDialog takes one to reach the
 * support fragment manager; the click arguments are ignored.
 */
package flipboard.util;

import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;

import flipboard.activities.FlipboardActivity;
import flipboard.model.FeedItem;

final class ShareDialogClickListener implements DialogInterface.OnClickListener {
    final FeedItem item;
    final FlipboardActivity activity;

    ShareDialogClickListener(FeedItem feedItem, FlipboardActivity flipboardActivity) {
        this.item = feedItem;
        this.activity = flipboardActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        SocialHelper.showShareDialog(this.item, (FragmentActivity) this.activity);
    }
}
