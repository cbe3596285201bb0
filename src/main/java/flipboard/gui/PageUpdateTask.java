/*
 * Appends one loaded page to the owner's adapter as DrawerItems, refreshes it, and stores the
 * page's next-page key in the owner's page state.
 */
package flipboard.gui;

import flipboard.model.DrawerItem;
import flipboard.model.PageResult;

import java.util.Iterator;

final class PageUpdateTask implements Runnable {
    final FeedLoadCallback owner;
    final PageResult result;

    PageUpdateTask(FeedLoadCallback paramFeedLoadCallback,
                    PageResult paramPageResult) {
        owner = paramFeedLoadCallback;
        result = paramPageResult;
    }

    @Override
    public final void run() {
        if (result.getItems() != null) {
            Iterator iterator = result.getItems().iterator();
            while (iterator.hasNext()) {
                owner.adapter.addItem((DrawerItem) iterator.next());
            }
            owner.adapter.refresh();
        }
        // Set even when getItems() is null; in that case only the adding and the refresh are
        // skipped.
        owner.pageState.nextPageToken = result.nextPageKey;
   }
}
