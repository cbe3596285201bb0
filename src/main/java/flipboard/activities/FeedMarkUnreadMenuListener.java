package flipboard.activities;

import android.view.MenuItem;

import java.util.ArrayList;
import java.util.List;

import flipboard.model.FeedItem;
import flipboard.service.Section;
import flipboard.service.UserSession;

/** Menu item listener for mark item as unread given a Section and FeedItem, used in FeedActivity */
final class FeedMarkUnreadMenuListener implements MenuItem.OnMenuItemClickListener {
    final FeedActivity activity;
    final FeedItem section;
    final Section feed;
    FeedMarkUnreadMenuListener(FeedActivity activity, FeedItem section, Section feed) {
        this.activity = activity;
        this.section = section;
        this.feed = feed;
    }
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        UserSession userSession = activity.flipboardManager.getUser();
        List sectionItems = new ArrayList();
        // The read flag and the section's dirty toc flag change locally before the request, and
        // stay changed if it fails.
        section.read = false;
        feed.setDirtyToc(true);
        // The request takes a list, here holding only this one item.
        sectionItems.add(section);
        activity.flipboardManager.getSelf()
                                 .markUnread(userSession, feed.getSectionId(), sectionItems,
                                         new FeedMarkUnreadCallback(this));
        return true;
    }
}
