/*
 * Receives the result of the flag request made by FeedFlagDialogCallback. On error it logs the id
 * of the flagged item, which it reaches through parent.parent, the originating
 * FeedFlagMenuListener.
 */
package flipboard.activities;

import flipboard.json.ApiResponse;
import flipboard.service.ServiceCallback;
import flipboard.util.Log;

final class FeedFlagServiceCallback implements ServiceCallback {
    final FeedFlagDialogCallback parent;
    FeedFlagServiceCallback(FeedFlagDialogCallback parent) {
        this.parent = parent;
    }
    @Override
    public void onSuccess(ApiResponse r) {
        Log log = Log.main;
        Object[] args = {parent.parent.item.id};
    }
    @Override
    public void onError(String message) {
        Log.main.error("failed to flag %s ", parent.parent.item.id);
    }
}
