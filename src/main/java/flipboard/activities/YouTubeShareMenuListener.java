/*
 * Share action for the YouTube player that opens the social card for the feed item in the
 * activity's section and returns true, marking the click handled.
 */
package flipboard.activities;

import android.view.MenuItem;

import flipboard.model.FeedItem;
import flipboard.util.SocialHelper;

final class YouTubeShareMenuListener implements MenuItem.OnMenuItemClickListener {
    final FeedItem item;
    final YouTubePlayerActivity activity;

    YouTubeShareMenuListener(YouTubePlayerActivity youTubePlayerActivity, FeedItem feedItem) {
        activity = youTubePlayerActivity;
        item = feedItem;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        FeedItem feedItem = item;
        item.getRootItem();
        SocialHelper.openSocialCard(feedItem, activity.section, activity);
        return true;
    }
}
