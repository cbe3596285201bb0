/*
 * Share-menu action that opens the compose screen for the captured item through
 * SocialHelper.openCompose; showShareMenu pairs it with the send-message label. The dialog and
 * index arguments are ignored.
 */
package flipboard.util;

import android.content.DialogInterface;

import flipboard.activities.FlipboardActivity;
import flipboard.model.FeedItem;

final class ShareComposeClickListener implements DialogInterface.OnClickListener {
    final FeedItem item;
    final FlipboardActivity activity;

    ShareComposeClickListener(FeedItem feedItem, FlipboardActivity flipboardActivity) {
        this.item = feedItem;
        this.activity = flipboardActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        SocialHelper.openCompose(this.item, this.activity);
    }
}
