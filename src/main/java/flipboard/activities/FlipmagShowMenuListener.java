/*
 * Menu click handler that cancels the scheduled check on the activity's detail view, which must be
 * a FlipmagDetailView or the cast throws.
 */
package flipboard.activities;

import android.view.MenuItem;

import flipboard.gui.item.FlipmagDetailView;

final class FlipmagShowMenuListener implements MenuItem.OnMenuItemClickListener {
    final DetailActivity activity;
    FlipmagShowMenuListener(DetailActivity activity) {
        this.activity = activity;
    }
    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        ((FlipmagDetailView) activity.detailView).cancelScheduledCheck();
        return true;
    }
}
