/*
 * Receives the outcome of a reply post; it keeps the comment already added to the item so a
 * failure can undo it.
 */
package flipboard.gui;

import flipboard.json.ApiResponse;
import flipboard.model.Comment;
import flipboard.service.ServiceCallback;
import flipboard.util.Log;

/**
 * Callback for posting a comment.
 */
final class SocialBarPostCallback implements ServiceCallback {
    final SocialBarPostRunnable parent;
    final Comment comment;

    SocialBarPostCallback(SocialBarPostRunnable socialBarPostRunnable, Comment comment) {
        this.parent = socialBarPostRunnable;
        this.comment = comment;
    }

    /**
     * Success needs no further work because the comment was added before posting.
     */
    @Override
    public final void onSuccess(ApiResponse response) {
        Log log = SocialBarTablet.LOG;
    }

    @Override
    public final void onError(String errorMessage) {
        Log log = SocialBarTablet.LOG;
        // The failure handling is posted through flipboardManager.postToMain rather than run
        // inside this callback.
        parent.tablet.flipboardManager.postToMain(new SocialBarReplyFailedRunnable(this));
    }
}
