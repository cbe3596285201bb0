/*
 * Menu item handler that shows the author options for a commentary row's author, anchored to the
 * stored popup.
 */
package flipboard.gui;

import android.view.MenuItem;

import flipboard.activities.FeedActivity;

final class CommentaryMenuItemListener implements MenuItem.OnMenuItemClickListener {
    final CommentaryList list;
    final FeedActivity activity;
    final CommentaryItemBase item;
    final ItemPopupWindow popup;

    CommentaryMenuItemListener(CommentaryList commentaryList, FeedActivity fbActivity, CommentaryItemBase commentaryItemBase, ItemPopupWindow itemPopupWindow) {
        this.list = commentaryList;
        this.activity = fbActivity;
        this.item = commentaryItemBase;
        this.popup = itemPopupWindow;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        // Returning true marks the click as handled.
        this.activity.showAuthorOptions(this.item.author, this.popup);
        return true;
    }
}
