/*
 * Asks the current user to fetch commentary for the pending items, but only while the commentary
 * list is still active.
 */
package flipboard.gui;

import java.util.ArrayList;

import flipboard.service.FlipboardManager;

final class RefreshRunnable implements Runnable {
    final CommentaryCallback holder;
    final flipboard.service.DataCallback request;

    RefreshRunnable(CommentaryCallback commentaryCallback, flipboard.service.DataCallback dataCallback) {
        this.holder = commentaryCallback;
        this.request = dataCallback;
    }

    @Override
    public final void run() {
        if (this.holder.commentaryList.active) {
            // A new ArrayList copies pending, so later changes to pending do not change this
            // request.
            FlipboardManager.instance.getSelf().fetchCommentary(this.holder.feedService, new ArrayList(this.holder.pending), this.request);
        }
    }
}
