/*
 * Receives the outcome of a like or unlike request made by SocialHelper.performLike. A failure is
 * logged and shown as a toast whose wording depends on the direction of the request and on the
 * service's likeType; success shows the user nothing.
 */
package flipboard.util;

import flipboard.activities.FlipboardActivity;
import flipboard.app.StringIds;
import flipboard.gui.MessageToast;
import flipboard.json.ApiResponse;
import flipboard.model.ConfigService;
import flipboard.service.ServiceCallback;

final class LikeCallback implements ServiceCallback {
    /**
     * True for a like request and false for an unlike; it picks the "" or "un" log prefix and the
     * matching message.
     */
    final boolean like;
    final FlipboardActivity activity;
    /**
     * Service configuration whose likeType chooses the failure wording.
     */
    final ConfigService serviceInfo;

    LikeCallback(boolean like, FlipboardActivity flipboardActivity, ConfigService serviceInfo) {
        this.like = like;
        this.activity = flipboardActivity;
        this.serviceInfo = serviceInfo;
    }

    @Override
    public final void onSuccess(ApiResponse apiResponse) {
        Log log = SocialHelper.log;
        Object[] args = {this.like ? "" : "un", apiResponse};
    }

    @Override
    public final void onError(String str) {
        // With like false the pattern reads "failed to unlike item: " followed by the error text.
        SocialHelper.log.log("failed to %slike item: %s", this.like ? "" : "un", str);
        String message;
        // A null likeType gets the same generic messages as a likeType that matches none of
        // "favorite", "star" or "plusOne".
        if (this.serviceInfo.likeType != null) {
            if (this.serviceInfo.likeType.equals("favorite")) {
                message = this.activity.getString(this.like ? StringIds.toast_share_service_failure_favorite_like : StringIds.toast_share_service_failure_favorite_unlike);
            } else if (this.serviceInfo.likeType.equals("star")) {
                message = this.activity.getString(this.like ? StringIds.toast_share_service_failure_star_like : StringIds.toast_share_service_failure_star_unlike);
            } else if (this.serviceInfo.likeType.equals("plusOne")) {
                message = this.activity.getString(this.like ? StringIds.toast_share_service_failure_google_plus_one_like : StringIds.toast_share_service_failure_google_plus_one_unlike);
            } else {
                // Generic case: likes use the plain like-failure toast, and unlikes reuse the text
                // of the like-failure dialog title.
                message = this.activity.getString(this.like ? StringIds.toast_share_service_failure_like : StringIds.dialog_share_service_like_failure_message);
            }
        } else {
            message = this.activity.getString(this.like ? StringIds.toast_share_service_failure_like : StringIds.dialog_share_service_like_failure_message);
        }
        MessageToast.showMessage(this.activity, message);
    }
}
