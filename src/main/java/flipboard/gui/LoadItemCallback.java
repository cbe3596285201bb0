package flipboard.gui;

import flipboard.util.ActivityCallback;

/** Once the pages up to an item are made, flips to the item. */
final class LoadItemCallback implements ActivityCallback {
    final SectionView section;
    final String itemId;

    LoadItemCallback(SectionView section, String itemId) {
        this.section = section;
        this.itemId = itemId;
    }

    @Override
    public final void call(Object object) {
        section.scrollToItem(itemId);
    }
}
