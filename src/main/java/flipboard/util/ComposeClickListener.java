/*
 * Dialog click handler that ignores which button or item was pressed and opens the compose screen
 * for the captured feed item from the captured activity, through SocialHelper.openCompose.
 */
package flipboard.util;

import android.content.DialogInterface;

import flipboard.activities.FlipboardActivity;
import flipboard.model.FeedItem;

final class ComposeClickListener implements DialogInterface.OnClickListener {
    final FeedItem item;
    final FlipboardActivity activity;

    ComposeClickListener(FeedItem feedItem, FlipboardActivity flipboardActivity) {
        this.item = feedItem;
        this.activity = flipboardActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        SocialHelper.openCompose(this.item, this.activity);
    }
}
