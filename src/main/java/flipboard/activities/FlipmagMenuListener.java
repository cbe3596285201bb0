/*
 * Menu handler that switches flipmag mode on the detail activity's view.
 */
package flipboard.activities;

import android.view.MenuItem;

import flipboard.gui.item.FlipmagDetailView;

final class FlipmagMenuListener implements MenuItem.OnMenuItemClickListener {
    final DetailActivity activity;

    FlipmagMenuListener(DetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuitem) {
        ((FlipmagDetailView) activity.detailView).toggleFlipmag();
        // Returning true marks the menu click as handled.
        return true;
    }
}
