/*
 * Menu click handler that schedules a texture check on the activity's detail view, which must be a
 * FlipmagDetailView or the cast throws.
 */
package flipboard.activities;

import android.view.MenuItem;

import flipboard.gui.item.FlipmagDetailView;

final class FlipmagHideMenuListener implements MenuItem.OnMenuItemClickListener {
    final DetailActivity activity;
    FlipmagHideMenuListener(DetailActivity activity) {
        this.activity = activity;
    }
    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        ((FlipmagDetailView) activity.detailView).scheduleTextureCheck();
        return true;
    }
}
