package flipboard.gui;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import flipboard.util.ActivityCallback;

/**
 * On the UI thread, after createPages: adds the views of the new pages where the pages went,
 * keeps the page shown in place, frees createPages for the next call and runs the callback.
 */
final class PagesCreatedRunnable implements Runnable {
    final SectionView section;
    final List newPages;
    final ActivityCallback done;
    final int targetPage;
    final AtomicBoolean hitLoadedItem;
    final boolean firstPages;
    final int currentPosition;

    PagesCreatedRunnable(SectionView section, List newPages, ActivityCallback done, int targetPage, AtomicBoolean hitLoadedItem, boolean firstPages, int currentPosition) {
        this.section = section;
        this.newPages = newPages;
        this.done = done;
        this.targetPage = targetPage;
        this.hitLoadedItem = hitLoadedItem;
        this.firstPages = firstPages;
        this.currentPosition = currentPosition;
    }

    @Override
    public final void run() {
        try {
            for (Object page : newPages) {
                int index = section.pages.indexOf(page);
                if (index < 0) {
                    continue;
                }
                index = Math.min(index, section.pageViews.size());
                // Pages put before the one shown move it up, so the reader stays on the same page.
                if (!firstPages && index <= section.currentPage && !section.pageViews.isEmpty()) {
                    section.currentPage++;
                }
                section.addPageView(index, (SectionPage) page);
            }
        } finally {
            section.creatingPages.set(false);
        }
        if (!newPages.isEmpty()) {
            section.onPagesAdded(firstPages);
        }
        if (done != null) {
            done.call(section);
        }
    }
}
