package flipboard.activities;

import android.content.DialogInterface;

import flipboard.model.FeedItem;

/**
 * Item menu "send message": opens the compose screen with the item as its reference.
 */
final class ShareItemAction implements DialogInterface.OnClickListener {
    final FlipboardActivity activity;
    final FeedItem item;

    ShareItemAction(FlipboardActivity activity, FeedItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.openCompose(this.item);
    }
}
