package flipboard.activities;

import android.content.DialogInterface;

import flipboard.model.FeedItem;
import flipboard.service.Section;

/**
 * Item menu "flip item": shares the item to the user's own account on the server; the result is
 * shown as a toast.
 */
final class FlipItemAction implements DialogInterface.OnClickListener {
    final FlipboardActivity activity;
    final Section section;
    final FeedItem item;

    FlipItemAction(FlipboardActivity activity, Section section, FeedItem item) {
        this.activity = activity;
        this.section = section;
        this.item = item;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String title = this.section != null ? this.section.getTitle() : null;
        String sectionId = this.section != null ? this.section.getSectionId() : null;
        this.activity.flipboardManager.getSelf().share(this.activity.flipboardManager.getUser(), this.section, this.item,
                new ItemActionResultCallback(this.activity, title, sectionId, this.item));
    }
}
