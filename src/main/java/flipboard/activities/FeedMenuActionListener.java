package flipboard.activities;

import android.view.MenuItem;

import flipboard.model.FeedItem;
import flipboard.service.Section;

/**
 * Menu item listener used in FeedActivity
 */
final class FeedMenuActionListener implements MenuItem.OnMenuItemClickListener {
    final FeedActivity activity;
    final Section feed;
    final FeedItem section;
    FeedMenuActionListener(FeedActivity activity, Section feed, FeedItem section) {
        this.activity = activity;
        this.feed = feed;
        this.section = section;
    }
    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        // Reports a bug for this item in the given section; the click is always consumed.
        activity.reportBug(feed, section);
        return true;
    }
}
