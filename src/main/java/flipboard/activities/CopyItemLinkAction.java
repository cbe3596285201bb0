/*
 * Takes the item's sourceURL, or the primary item's when the item has none, copies it as a
 * plain-text clip labelled with the item's title, and confirms with a toast that shows the link.
 */
package flipboard.activities;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;

import flipboard.app.StringIds;
import flipboard.gui.MessageToast;
import flipboard.model.FeedItem;

/**
 * Item menu "copy link": puts the item's link (or its primary item's) on the clipboard.
 */
final class CopyItemLinkAction implements DialogInterface.OnClickListener {
    final FlipboardActivity activity;
    final FeedItem item;

    CopyItemLinkAction(FlipboardActivity activity, FeedItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String link = this.item.sourceURL;
        if (link == null && this.item.getPrimaryItem() != null) {
            link = this.item.getPrimaryItem().sourceURL;
        }
        // With no link on either item nothing is copied and no toast appears.
        if (link == null) {
            return;
        }
        ClipboardManager clipboard = (ClipboardManager) this.activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip label falls back to the link itself when the item has no title.
        clipboard.setPrimaryClip(ClipData.newPlainText(this.item.title != null ? this.item.title : link, link));
        MessageToast.showMessage(this.activity, this.activity.getString(StringIds.copy_link) + ": " + link);
    }
}
