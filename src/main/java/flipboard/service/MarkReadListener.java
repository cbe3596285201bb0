/*
 * Handles the reply to a mark-as-read request for a batch of feed items. Success removes each item
 * id from the manager's pending set and queues another save if ids are still pending. Both
 * outcomes reset the manager's pending flag.
 */
package flipboard.service;

import java.util.Collection;
import java.util.Iterator;

import flipboard.json.ApiResponse;
import flipboard.model.FeedItem;

final class MarkReadListener implements ServiceCallback {
    final FlipboardManager manager;
    final Collection ids;
    final Section callback;

    MarkReadListener(FlipboardManager manager, Collection ids, Section callback) {
        this.manager = manager;
        this.ids = ids;
        this.callback = callback;
    }

    @Override
    public final void onSuccess(ApiResponse response) {
        Iterator iterator = this.ids.iterator();
        while (iterator.hasNext()) {
            FeedItem item = (FeedItem) iterator.next();
            // The ids collection must hold FeedItem objects, or the cast fails.
            this.manager.pendingUpdatedServices.remove(item.id);
        }
        this.manager.pendingAlertFlag.set(false);
        // send the items that were queued in the meantime
        if (this.manager.pendingUpdatedServices.size() > 0) {
            this.manager.queueSaveItem(this.callback, null);
        }
    }

    @Override
    public final void onError(String message) {
        FlipboardManager.serviceLog.error("failed to mark %d items as read", Integer.valueOf(this.ids.size()));
        this.manager.pendingAlertFlag.set(false);
    }
}
