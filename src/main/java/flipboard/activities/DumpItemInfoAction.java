package flipboard.activities;

import android.content.DialogInterface;

import flipboard.gui.dialog.FLAlertDialogBuilder;
import flipboard.model.FeedItem;

/**
 * Item menu "dump item info" (debug builds): logs the item and shows it in a dialog.
 */
final class DumpItemInfoAction implements DialogInterface.OnClickListener {
    final FlipboardActivity activity;
    final FeedItem item;

    DumpItemInfoAction(FlipboardActivity activity, FeedItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String info = String.valueOf(this.item);
        FlipboardActivity.activityLog.info("item info: %s", info);
        this.activity.showAlertSafely(new FLAlertDialogBuilder(this.activity).setTitle(this.item.id).setMessage(info));
    }
}
