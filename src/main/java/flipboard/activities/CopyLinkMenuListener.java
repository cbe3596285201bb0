package flipboard.activities;

import android.view.MenuItem;

import flipboard.model.FeedItem;
import flipboard.util.SocialHelper;

/**
 * Opens the social card for the activity's current item.
 */
final class CopyLinkMenuListener implements MenuItem.OnMenuItemClickListener {
    final DetailActivity activity;
    final FeedItem item;

    CopyLinkMenuListener(DetailActivity activity, FeedItem feedItem) {
        this.activity = activity;
        this.item = feedItem;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuitem) {
        // Uses the activity's item on show at click time, not the item passed to the constructor.
        FeedItem tempItem = activity.currentItem2;
        SocialHelper.openSocialCard(tempItem, activity.section, activity);
        return true;
    }
}
