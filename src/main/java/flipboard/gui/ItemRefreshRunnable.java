/*
 * Posted by ItemFlagListener after it flags an item, so that the flagged item's update runs on the
 * main thread.
 */
package flipboard.gui;

import flipboard.gui.item.SectionItem;

final class ItemRefreshRunnable implements Runnable {
    final ItemFlagListener owner;
    final SectionItem item;

    ItemRefreshRunnable(ItemFlagListener itemFlagListener, SectionItem sectionItem) {
        this.owner = itemFlagListener;
        this.item = sectionItem;
    }

    @Override
    public final void run() {
        this.item.update();
    }
}
