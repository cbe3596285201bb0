/*
 * Menu handler that passes the detail activity's image URL to ItemHelper.showItem.
 */
package flipboard.activities;

import android.view.MenuItem;

import flipboard.model.FeedItem;
import flipboard.util.ItemHelper;

/**
 * Shows a temporary item that holds the detail activity's image URL.
 */
final class ShareMenuClickListener implements MenuItem.OnMenuItemClickListener {
    final DetailActivity activity;

    ShareMenuClickListener(DetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuitem) {
        // A fresh FeedItem is built on each click, and only its imageUrl is set here.
        FeedItem tempItem = new FeedItem();
        tempItem.imageUrl = activity.detailImageUrl;
        ItemHelper.showItem(activity, tempItem, activity.section);
        // Returning true marks the click as handled.
        return true;
    }
}
