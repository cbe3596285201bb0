/*
 * Callback that prepares each section item it receives, and also updates it when the section view
 * has trackViews set.
 */
package flipboard.gui;

import flipboard.gui.item.SectionItem;
import flipboard.util.ActivityCallback;

final class SectionItemListener implements ActivityCallback {
    final SectionView section;

    SectionItemListener(SectionView sectionView) {
        section = sectionView;
    }

    @Override
    public final void call(Object objectValue) {
        SectionItem item = (SectionItem) objectValue;
        item.prepare();
        if (section.trackViews) {
            item.update();
        }
    }
}
