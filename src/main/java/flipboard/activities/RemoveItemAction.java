package flipboard.activities;

import android.content.DialogInterface;

import flipboard.model.FeedItem;
import flipboard.service.Section;

/**
 * Item menu "remove item" (the user's own flipped items): hides the item from the section and
 * stores that in the user's state.
 */
final class RemoveItemAction implements DialogInterface.OnClickListener {
    final FlipboardActivity activity;
    final FeedItem item;
    final Section section;

    RemoveItemAction(FlipboardActivity activity, FeedItem item, Section section) {
        this.activity = activity;
        this.item = item;
        this.section = section;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.flipboardManager.getUser().muteItem(this.item, this.section);
        this.activity.onItemUpdated(this.item);
    }
}
