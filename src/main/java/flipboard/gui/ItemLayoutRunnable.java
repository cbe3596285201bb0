/*
 * Runnable that calls update on the section item it was constructed with.
 */
package flipboard.gui;

import flipboard.gui.item.SectionItem;

final class ItemLayoutRunnable implements Runnable {
    final SectionView section;
    final SectionItem item;

    ItemLayoutRunnable(SectionView sectionView, SectionItem sectionItem) {
        this.section = sectionView;
        this.item = sectionItem;
    }

    @Override
    public final void run() {
        this.item.update();
    }
}
