/*
 * Unless the section is paused, prepares the current page when it is the last one; for example, it
 * prepares page 9 when there are 10 pages.
 */
package flipboard.gui;

import flipboard.util.Log;

final class SectionPageRunnable implements Runnable {
    final SectionView section;

    SectionPageRunnable(SectionView sectionView) {
        this.section = sectionView;
    }

    @Override
    public final void run() {
        if (this.section.paused) {
            return;
        }
        int v = this.section.getCurrentPage();
        if (v == this.section.pages.size() - 1) {
            this.section.preparePage(v);
        } else {
            Log log = Log.main;
        }
    }
}
