/*
 * Receives the follow result. On error it logs the user's name, social key and message, then posts
 * FeedFollowResultRunnable to the main thread to show the failure dialog.
 */
package flipboard.activities;

import flipboard.json.ApiResponse;
import flipboard.service.ServiceCallback;
import flipboard.util.Log;

final class FeedFollowServiceCallback implements ServiceCallback {
    final FeedFollowDialogCallback parent;
    FeedFollowServiceCallback(FeedFollowDialogCallback parent) {
        this.parent = parent;
    }
    @Override
    public void onSuccess(ApiResponse r) {
        Log log = parent.activity.log;
        Object[] args = {parent.section.name, parent.section.socialKey};
    }
    @Override
    public void onError(String message) {
        parent.activity.log.error("failed to follow %s on %s: %s", parent.section.name, parent.section.socialKey, message);
        // The check trims the message and ignores case, so " Already Followed " gives true; a null
        // message gives false.
        boolean alreadyFollowing = message != null ? message.trim().equalsIgnoreCase("already followed") : false;
        parent.activity.flipboardManager.postToMain(new FeedFollowResultRunnable(this, alreadyFollowing));
    }
}
