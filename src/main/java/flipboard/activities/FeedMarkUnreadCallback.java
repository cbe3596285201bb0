/*
 * Receives the mark-unread result. On success it calls onItemUpdated on the activity with the item
 * from FeedMarkUnreadMenuListener; on error it logs that item's id.
 */
package flipboard.activities;

import flipboard.json.ApiResponse;
import flipboard.service.ServiceCallback;
import flipboard.util.Log;

final class FeedMarkUnreadCallback implements ServiceCallback {
    final FeedMarkUnreadMenuListener parent;
    FeedMarkUnreadCallback(FeedMarkUnreadMenuListener parent) {
        this.parent = parent;
    }
    @Override
    public void onSuccess(ApiResponse r) {
        Log log = Log.main;
        Object[] args = {parent.item.id};
        parent.activity.onItemUpdated(parent.item);
    }
    @Override
    public void onError(String message) {
        Log.main.error("failed to mark unread %s ", parent.item.id);
    }
}
