/*
 * Menu handler that toggles the like on a fixed item and syncs the action menu's check mark.
 */
package flipboard.activities;

import android.view.MenuItem;

import flipboard.gui.actionbar.ActionMenu;
import flipboard.model.FeedItem;
import flipboard.util.SocialHelper;

/**
 * Menu item click listener.
 */
final class SocialShareMenuListener implements MenuItem.OnMenuItemClickListener {
    final DetailActivity activity;
    final FeedItem item;
    final ActionMenu actionBar;

    SocialShareMenuListener(DetailActivity activity,
                            FeedItem feedItem, ActionMenu appActionBar) {
        this.activity = activity;
        this.item = feedItem;
        this.actionBar = appActionBar;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuitem) {
        // The item used is the one given at construction, not read from the activity at click
        // time.
        SocialHelper.toggleLike(item, activity, activity.section);
        // Menu item 1 takes its checked state from item.isLiked() right after the toggle.
        actionBar.getItemById(1).setChecked(item.isLiked());
        return true;
    }
}
