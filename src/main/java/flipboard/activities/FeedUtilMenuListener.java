/*
 * Menu click handler that shows the share menu for its stored item through SocialHelper, with the
 * activity as context, and returns true to consume the click.
 */
package flipboard.activities;

import android.view.MenuItem;

import flipboard.model.FeedItem;
import flipboard.util.SocialHelper;

/**
 * Util menu item listener used in FeedActivity
 */
final class FeedUtilMenuListener implements MenuItem.OnMenuItemClickListener {
    final FeedActivity activity;
    final FeedItem item;
    FeedUtilMenuListener(FeedActivity activity, FeedItem item) {
        this.activity = activity;
        this.item = item;
    }
    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        SocialHelper.showShareMenu(item, activity);
        return true;
    }
}
