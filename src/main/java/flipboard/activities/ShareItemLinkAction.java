package flipboard.activities;

import android.content.DialogInterface;

import flipboard.model.FeedItem;
import flipboard.util.SocialHelper;

/**
 * Item menu "share link": the system share chooser with the item's title and link.
 */
final class ShareItemLinkAction implements DialogInterface.OnClickListener {
    final FlipboardActivity activity;
    final FeedItem item;

    ShareItemLinkAction(FlipboardActivity activity, FeedItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SocialHelper.showShareDialog(this.item, this.activity);
    }
}
