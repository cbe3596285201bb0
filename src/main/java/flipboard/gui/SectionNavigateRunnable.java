/*
 * Reports a page change to the section view at the stored position, passing true when the
 * direction is NEXT and false for any other direction.
 */
package flipboard.gui;

import flipboard.gui.flip.FlipDirection;

final class SectionNavigateRunnable implements Runnable {
    final SectionView section;
    final FlipDirection direction;
    final int position;

    SectionNavigateRunnable(SectionView sectionView, FlipDirection flipDirection, int i) {
        this.section = sectionView;
        this.direction = flipDirection;
        this.position = i;
    }

    @Override
    public final void run() {
        this.section.onPageChanged(this.direction == FlipDirection.NEXT, this.position);
    }
}
