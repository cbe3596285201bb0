package flipboard.activities;

import android.view.MenuItem;

import flipboard.model.FeedItem;
import flipboard.util.SocialHelper;

/**
 * Util menu item listener used in FeedActivity
 */
final class FeedUtilMenuListener implements MenuItem.OnMenuItemClickListener {
    final FeedActivity activity;
    final FeedItem section;
    FeedUtilMenuListener(FeedActivity activity, FeedItem section) {
        this.activity = activity;
        this.section = section;
    }
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Opens the share options for this item, with the activity as their context.
        SocialHelper.showShareMenu(section, activity);
        return true;
    }
}
