/*
 * Callback that drops a removed section item's feed item id from the section's loadedItemIds
 * collection.
 */
package flipboard.gui;

import flipboard.gui.item.SectionItem;
import flipboard.util.ActivityCallback;

final class ItemRemoveListener implements ActivityCallback {
    final SectionView section;

    ItemRemoveListener(SectionView sectionView) {
        this.section = sectionView;
    }

    @Override
    public final void call(Object objectValue) {
        this.section.loadedItemIds.remove(((SectionItem) objectValue).item.id);
    }
}
