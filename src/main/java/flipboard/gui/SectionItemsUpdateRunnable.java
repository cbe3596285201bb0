/*
 * Inserts a batch of ad pages into a section, each at the page index its ad names, and records
 * that index as the insert position. It then scans the pages after the first inserted ad and moves
 * each misplaced ad page back to its named index.
 */
package flipboard.gui;

import java.util.Iterator;
import java.util.List;

import flipboard.service.AdManager;
import flipboard.util.Log;

final class SectionItemsUpdateRunnable implements Runnable {
    final SectionView section;
    final List items;
    final int generation;

    SectionItemsUpdateRunnable(SectionView sectionView, List list, int i) {
        this.section = sectionView;
        this.items = list;
        this.generation = i;
    }

    @Override
    public final void run() {
        Iterator it = items.iterator();
        // Holds the first inserted index, or stays -1 when the list is empty.
        int i = -1;
        while (it.hasNext()) {
            AdPage page = (AdPage) it.next();
            int index = page.getAd().getPage();
            Log log = AdManager.log;
            Object[] logArgs = {index, this.generation};
            this.section.insertAdPage(page, index);
            if (i == -1) {
                i = index;
            }
            // After the loop this holds the index named by the last ad in the list.
            this.section.adInsertIndex = index;
        }
        int firstIndex = i;
        // When the list is empty, firstIndex is -1, so the scan starts at page 0.
        i = firstIndex + 1;
        while (i < this.section.pages.size()) {
            if (this.section.pages.get(i) instanceof AdPage) {
                AdPage page2 = (AdPage) this.section.pages.get(i);
                int index = page2.getAd().getPage();
                // The scan stops at the first ad page already at its named index, for example an
                // ad naming page 5 found at position 5.
                if (index == i) {
                    break;
                }
                this.section.pages.remove(i);
                this.section.removePageView(i);
                // A misplaced ad is removed along with its view, then inserted again as a newly
                // created page at its named index.
                this.section.insertAdPage(this.section.createAdPage(page2.getAd()), index);
            }
            i++;
        }
    }
}
