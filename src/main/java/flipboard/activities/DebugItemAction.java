package flipboard.activities;

import android.content.DialogInterface;

import flipboard.model.FeedItem;
import flipboard.service.Section;

/**
 * Item menu "debug item": opens the bug report form with the section and the item attached.
 */
final class DebugItemAction implements DialogInterface.OnClickListener {
    final FlipboardActivity activity;
    final Section section;
    final FeedItem item;

    DebugItemAction(FlipboardActivity activity, Section section, FeedItem item) {
        this.activity = activity;
        this.section = section;
        this.item = item;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.reportBug(this.section, this.item);
    }
}
