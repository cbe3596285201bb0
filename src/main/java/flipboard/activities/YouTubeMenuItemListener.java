/*
 * Like action for the YouTube player: toggles the item's like through SocialHelper, then sets the
 * check state of toolbar item 1 from the item's liked flag.
 */
package flipboard.activities;

import android.view.MenuItem;

import flipboard.gui.actionbar.ActionMenu;
import flipboard.model.FeedItem;
import flipboard.util.SocialHelper;

final class YouTubeMenuItemListener implements MenuItem.OnMenuItemClickListener {
    final FeedItem item;
    final YouTubePlayerActivity activity;
    final ActionMenu toolbar;

    YouTubeMenuItemListener(YouTubePlayerActivity youTubePlayerActivity, FeedItem feedItem, ActionMenu toolbar) {
        activity = youTubePlayerActivity;
        item = feedItem;
        this.toolbar = toolbar;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        SocialHelper.toggleLike(item, activity, activity.section);
        toolbar.getItemById(1).setChecked(item.isLiked());
        // Returns true to mark the click as handled.
        return true;
    }
}
