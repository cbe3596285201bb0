/*
 * Menu item handler that shows author options for the post author held in PostInfo, anchored to
 * the stored popup.
 */
package flipboard.gui;

import android.view.MenuItem;

import flipboard.activities.FeedActivity;

final class SocialBarMenuItemListener implements MenuItem.OnMenuItemClickListener {
    final SocialBarTablet tablet;
    final FeedActivity activity;
    final PostInfo item;
    final ItemPopupWindow popup;

    SocialBarMenuItemListener(SocialBarTablet socialBarTablet, FeedActivity fbActivity, PostInfo postInfo, ItemPopupWindow itemPopupWindow) {
        this.tablet = socialBarTablet;
        this.activity = fbActivity;
        this.item = postInfo;
        this.popup = itemPopupWindow;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        // Returns true so the click counts as handled.
        this.activity.showAuthorOptions(this.item.author, this.popup);
        return true;
    }
}
