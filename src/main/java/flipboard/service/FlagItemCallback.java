package flipboard.service;

import flipboard.json.ApiResponse;
import flipboard.model.FeedItem;

/**
 * Logs a failed flag request; the item stays flagged on the device.
 */
final class FlagItemCallback implements ServiceCallback {
    final FeedItem item;

    FlagItemCallback(FeedItem item) {
        this.item = item;
    }

    @Override
    public final void onSuccess(ApiResponse response) {
    }

    @Override
    public final void onError(String message) {
        FlipboardManager.serviceLog.warning("failed to flag %s: %s", item.id, message);
    }
}
