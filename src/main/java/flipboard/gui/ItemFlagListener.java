/*
 * Callback that flags the received section item's feed item through the manager, then posts an
 * update of that item to the main thread.
 */
package flipboard.gui;

import flipboard.gui.item.SectionItem;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.util.ActivityCallback;

final class ItemFlagListener implements ActivityCallback {
    final SectionView section;

    ItemFlagListener(SectionView sectionView) {
        this.section = sectionView;
    }

    @Override
    public final void call(Object objectValue) {
        SectionItem item = (SectionItem) objectValue;
        FeedItem feedItem = item.getItem();
        // Only items that can be flagged and are not yet marked as flagged get through; all other
        // items are skipped.
        if (feedItem.flaggable && !feedItem.flagged) {
            FlipboardManager.instance.flagItem(this.section.section, feedItem);
            this.section.dataService.postToMain(new ItemRefreshRunnable(this, item));
        }
    }
}
