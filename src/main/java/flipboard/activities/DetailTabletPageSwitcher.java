/*
 * Deferred task that loads both neighbouring pages of a DetailTabletActivity, the next page first
 * and then the previous one.
 */
package flipboard.activities;

import flipboard.gui.flip.FlipDirection;

final class DetailTabletPageSwitcher implements Runnable {
    final DetailTabletActivity activity;
    DetailTabletPageSwitcher(DetailTabletActivity activity) {
        this.activity = activity;
    }
    @Override
    public final void run() {
        activity.loadAdjacentPage(FlipDirection.NEXT);
        activity.loadAdjacentPage(FlipDirection.PREVIOUS);
    }
}
