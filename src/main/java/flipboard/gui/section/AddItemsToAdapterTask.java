/*
 * Second stage of page building: when run, it takes the views built by BuildSectionItemsTask,
 * binds each to the fragment's section and inserts it into the flip container. If the fragment has
 * no flip view, nothing is inserted.
 */
package flipboard.gui.section;

import flipboard.gui.flip.FlipContainer;
import flipboard.service.AdManager;
import flipboard.util.Log;

import java.util.List;

final class AddItemsToAdapterTask implements Runnable {
    final BuildSectionItemsTask task;
    final List payload;

    AddItemsToAdapterTask(BuildSectionItemsTask task, List payload) {
        this.task = task;
        this.payload = payload;
    }

    @Override
    public final void run() {
        FlipContainer flipView = this.task.fragment.getFlipView();
        if (flipView != null) {
            // Pages from the scroll index on are placed one slot further
            int offset = 0;
            for (int i = 0; i < this.payload.size(); i++) {
                // With scrollIndex 2, payload items 0, 1, 2 and 3 are inserted at positions 0, 1,
                // 3 and 4.
                if (i == this.task.scrollIndex) {
                    offset = 1;
                }
                SectionPageView pageView = (SectionPageView) this.payload.get(i);
                // Static pages get no scrubber; every other page is wired to the fragment's
                // scrubber before binding.
                if (pageView instanceof StaticSectionPage) {
                    Log log = AdManager.log;
                    Object[] logArgs = {i};
                } else {
                    pageView.setScrubber(this.task.fragment.scrubber);
                }
                // Binding happens before insertion, so each view is populated by the time the
                // container receives it.
                pageView.bindPage(this.task.fragment.section);
                pageView.bindItems();
                flipView.insertFlippableView(i + offset, pageView);
            }
        }
    }
}
