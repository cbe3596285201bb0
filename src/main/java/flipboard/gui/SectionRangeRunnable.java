/*
 * Asks the section view to remove its ad pages between from and to when run.
 */
package flipboard.gui;

final class SectionRangeRunnable implements Runnable {
    final SectionView section;
    final int from;
    final int to;

    SectionRangeRunnable(SectionView sectionView, int i, int i2) {
        this.section = sectionView;
        this.from = i;
        this.to = i2;
    }

    @Override
    public final void run() {
        this.section.removeAdPages(this.from, this.to);
    }
}
