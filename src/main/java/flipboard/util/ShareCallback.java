/*
 * Receives the outcome of sharing a feed item to its service. On success, if the service
 * configuration has a share message, a ShareSuccessTask is posted to the main thread to show it
 * and refresh the item. On failure the item reference and error are logged and a toast is shown
 * whose wording depends on the service's shareType.
 */
package flipboard.util;

import flipboard.activities.FlipboardActivity;
import flipboard.app.StringIds;
import flipboard.gui.MessageToast;
import flipboard.json.ApiResponse;
import flipboard.model.ConfigService;
import flipboard.model.FeedItem;
import flipboard.service.ServiceCallback;

final class ShareCallback implements ServiceCallback {
    final FeedItem item;
    final ConfigService serviceInfo;
    final FlipboardActivity activity;

    ShareCallback(FeedItem feedItem, ConfigService serviceInfo, FlipboardActivity flipboardActivity) {
        this.item = feedItem;
        this.serviceInfo = serviceInfo;
        this.activity = flipboardActivity;
    }

    @Override
    public final void onSuccess(ApiResponse apiResponse) {
        Log log = SocialHelper.log;
        (new Object[1])[0] = this.item.reference;
        // When there is no share message, success shows nothing and the item is not refreshed.
        String shareMessage = this.serviceInfo.getShareMessage();
        if (shareMessage != null) {
            // The toast and refresh run later through postToMain instead of inside this callback.
            flipboard.service.FlipboardManager.instance.postToMain(new ShareSuccessTask(this, shareMessage));
        }
    }

    @Override
    public final void onError(String str) {
        SocialHelper.log.log("failed to share %s: %s", this.item.reference, str);
        String message;
        // "retweet", "reblog" and "repost" each get their own failure text; null or any other
        // shareType gets the generic one.
        if (this.serviceInfo.shareType != null) {
            if (this.serviceInfo.shareType.equals("retweet")) {
                message = this.activity.getString(StringIds.toast_share_failure_retweet);
            } else if (this.serviceInfo.shareType.equals("reblog")) {
                message = this.activity.getString(StringIds.toast_share_failure_reblog);
            } else if (this.serviceInfo.shareType.equals("repost")) {
                message = this.activity.getString(StringIds.toast_share_failure_repost);
            } else {
                message = this.activity.getString(StringIds.toast_share_failure);
            }
        } else {
            message = this.activity.getString(StringIds.toast_share_failure);
        }
        MessageToast.showMessage(this.activity, message);
    }
}
