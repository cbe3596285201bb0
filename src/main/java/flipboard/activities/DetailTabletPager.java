/*
 * Flip container for the tablet detail screen that caches four pages, does no extra renderer
 * setup, never updates page orientation, and counts any move past the touch slop as a fling.
 */
package flipboard.activities;

import android.content.Context;

import flipboard.gui.flip.FlipContainer;

final class DetailTabletPager extends FlipContainer {
    final DetailTabletActivity activity;
    DetailTabletPager(DetailTabletActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }
    @Override
    protected final void prepareRenderer() {
    }
    @Override
    protected final int getCacheSize() {
        return 4;
    }
    @Override
    protected final boolean canFlipTo(flipboard.gui.flip.FlipPage page, int relative) {
        // In dual-page mode only an auto-flip page or the current page may be flipped to; in
        // single-page mode the base container decides.
        if (dualPage) {
            return page.autoFlip || relative == currentPage;
        } else {
            return super.canFlipTo(page, relative);
        }
    }
    @Override
    protected final boolean updatePageOrientation() {
        return false;
    }
    @Override
    protected final int getFlingThreshold() {
        return touchSlop;
    }
}
