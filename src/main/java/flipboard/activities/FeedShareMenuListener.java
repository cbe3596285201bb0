/*
 * Menu click handler that calls the activity's share method and returns true to mark the click as
 * handled.
 */
package flipboard.activities;

import android.view.MenuItem;

/**
 * Share menu item listener used in FeedActivity
 */
final class FeedShareMenuListener implements MenuItem.OnMenuItemClickListener {
    final FeedActivity activity;
    FeedShareMenuListener(FeedActivity activity) {
        this.activity = activity;
    }
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        activity.share();
        return true;
    }
}
