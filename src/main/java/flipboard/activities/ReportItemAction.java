/*
 * Sends an "inappropriate" flag for one feed item when its dialog choice is tapped, and passes the
 * section's title and id to the callback that reports the result.
 */
package flipboard.activities;

import android.content.DialogInterface;

import flipboard.model.FeedItem;
import flipboard.service.Section;

/**
 * Item menu "report item": flags the item as inappropriate on the server.
 */
final class ReportItemAction implements DialogInterface.OnClickListener {
    final FlipboardActivity activity;
    final FeedItem item;
    final Section section;

    ReportItemAction(FlipboardActivity activity, FeedItem item, Section section) {
        this.activity = activity;
        this.item = item;
        this.section = section;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The section may be null; title and id then stay null, and the flag request still goes
        // out with a null section.
        String title = this.section != null ? this.section.getTitle() : null;
        String sectionId = this.section != null ? this.section.getSectionId() : null;
        this.activity.flipboardManager.getSelf().flagItem(this.activity.flipboardManager.getUser(), this.section, this.item,
                "inappropriate", new ItemActionResultCallback(this.activity, title, sectionId, this.item));
    }
}
