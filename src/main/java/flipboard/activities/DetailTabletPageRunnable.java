/*
 * Deferred task that asks a DetailTabletActivity to load the page next to the current one in a
 * single fixed direction, so the load can be posted and run later.
 */
package flipboard.activities;

import flipboard.gui.flip.FlipDirection;

final class DetailTabletPageRunnable implements Runnable {
    final DetailTabletActivity activity;
    final FlipDirection direction;
    DetailTabletPageRunnable(DetailTabletActivity activity, FlipDirection direction) {
        this.activity = activity;
        this.direction = direction;
    }
    @Override
    public final void run() {
        activity.loadAdjacentPage(direction);
    }
}
