/*
 * Marks one item unread. It changes the item and section locally first, then sends the request
 * with a one-item list, and FeedMarkUnreadCallback handles the reply.
 */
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
    final FeedItem item;
    final Section section;
    FeedMarkUnreadMenuListener(FeedActivity activity, FeedItem item, Section section) {
        this.activity = activity;
        this.item = item;
        this.section = section;
    }
    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        UserSession userSession = activity.flipboardManager.getUser();
        List sectionItems = new ArrayList();
        // These local changes run before the request, so the item already reads as unread and the
        // section is already flagged through setDirtyToc while the request is pending.
        item.read = false;
        section.setDirtyToc(true);
        sectionItems.add(item);
        activity.flipboardManager.getSelf()
                                 .markUnread(userSession, section.getSectionId(), sectionItems,
                                         new FeedMarkUnreadCallback(this));
        return true;
    }
}
