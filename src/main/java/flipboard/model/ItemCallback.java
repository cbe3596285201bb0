/*
 * Callback that FeedItem.share hands to the like request. On success it passes the response on,
 * calls setDirtyToc(true) on the section and posts a RefreshTask to the UI thread; on error it
 * reverts the local like and passes the error on.
 */
package flipboard.model;

import flipboard.json.ApiResponse;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.ServiceCallback;

final class ItemCallback implements ServiceCallback {
    final FeedItem item;
    final ServiceCallback callback;
    final Section section;
    final boolean wanted;

    ItemCallback(FeedItem item, ServiceCallback callback, Section section, boolean wanted) {
        this.item = item;
        this.callback = callback;
        this.section = section;
        this.wanted = wanted;
    }

    @Override
    public final void onSuccess(ApiResponse response) {
        // With no caller callback, success does nothing at all, including no save.
        if (callback != null) {
            callback.onSuccess(response);
            section.setDirtyToc(true);
            Runnable refreshTask = new RefreshTask(this);
            FlipboardManager.instance.postToUi(refreshTask);
        }
    }

    @Override
    public final void onError(String errorMessage) {
        // Only the newest request may revert: share replaces item.pendingCallback each time, so an
        // older failed request leaves a later like state alone.
        if (this == item.pendingCallback) {
            item.setLiked(!wanted);
        }

        if (callback != null) {
            callback.onError(errorMessage);
        }
    }
}
