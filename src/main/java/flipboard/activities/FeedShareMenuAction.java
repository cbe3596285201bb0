package flipboard.activities;

import android.view.MenuItem;

import flipboard.model.FeedItem;
import flipboard.util.SocialHelper;

/**
 * Share action activated via the listener in FeedActivity
 */
final class FeedShareMenuAction implements MenuItem.OnMenuItemClickListener {
    final FeedActivity activity;
    final FeedItem section;
    FeedShareMenuAction(FeedActivity activity, FeedItem section) {
        this.activity = activity;
        this.section = section;
    }
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Shares the item together with the activity's current feed section, through SocialHelper.
        SocialHelper.share(activity, activity.section, section);
        // Returning true consumes the click.
        return true;
    }
}
