/*
 * When run, asks the fragment to build more groups if its view exists and the flip view's current
 * page is near the end.
 */
package flipboard.gui.section;

import android.view.ViewGroup;

import flipboard.gui.flip.FlipContainer;

final class LoadMoreCheckTask implements Runnable {
    final SectionFragment fragment;

    LoadMoreCheckTask(SectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        if (((ViewGroup) this.fragment.getView()) != null) {
            FlipContainer flipView = this.fragment.getFlipView();
            // With 20 pages, pages 15 and up trigger buildMoreGroups; with 5 or fewer pages the
            // threshold is zero or below, so every page triggers it.
            int skipIndex = flipView.getCurrentPage();
            // Build more groups once within five pages of the end
            if (skipIndex >= flipView.getPageTotal() - 5) {
                this.fragment.buildMoreGroups();
            }
        }
    }
}
