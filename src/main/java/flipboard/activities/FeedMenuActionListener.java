/*
 * Menu click handler that passes its stored section and item to the activity's reportBug and
 * always returns true to mark the click as handled.
 */
package flipboard.activities;

import android.view.MenuItem;

import flipboard.model.FeedItem;
import flipboard.service.Section;

/**
 * Menu item listener used in FeedActivity
 */
final class FeedMenuActionListener implements MenuItem.OnMenuItemClickListener {
    final FeedActivity activity;
    final Section section;
    final FeedItem item;
    FeedMenuActionListener(FeedActivity activity, Section section, FeedItem item) {
        this.activity = activity;
        this.section = section;
        this.item = item;
    }
    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        activity.reportBug(section, item);
        return true;
    }
}
