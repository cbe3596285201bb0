/*
 * Removes the trailing loading pages, then reports a page change at the stored position, but only
 * when the flag is true.
 */
package flipboard.gui;

final class SectionUpdateRunnable implements Runnable {
    final SectionView section;
    final boolean animate;
    final int position;

    SectionUpdateRunnable(SectionView sectionView, boolean z, int i) {
        this.section = sectionView;
        this.animate = z;
        this.position = i;
    }

    @Override
    public final void run() {
        this.section.removeTrailingLoadingPages();
        if (this.animate) {
            this.section.onPageChanged(this.animate, this.position);
        }
    }
}
