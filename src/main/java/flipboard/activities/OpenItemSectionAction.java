/*
 * Opens the section an item was taken from, when its menu row is tapped. The section is rebuilt
 * from the item's source metadata, and the id of the section being viewed is passed along.
 */
package flipboard.activities;

import android.content.DialogInterface;

import flipboard.model.FeedItem;
import flipboard.model.Metadata;
import flipboard.service.Section;
import flipboard.util.SocialHelper;

/**
 * Item menu "open section": opens the section the item came from.
 */
final class OpenItemSectionAction implements DialogInterface.OnClickListener {
    final FlipboardActivity activity;
    final FeedItem item;
    final Section section;

    OpenItemSectionAction(FlipboardActivity activity, FeedItem item, Section section) {
        this.activity = activity;
        this.item = item;
        this.section = section;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Metadata source = this.item.getSourceSection();
        // Items without source metadata make the tap do nothing.
        if (source != null) {
            // The current section's id, or null when there is none, goes to SocialHelper as its
            // third argument.
            SocialHelper.openSectionFromSource(new Section(source), this.activity, this.section != null ? this.section.getSectionId() : null);
        }
    }
}
