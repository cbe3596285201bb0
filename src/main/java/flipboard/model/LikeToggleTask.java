/*
 * Applies a like or unlike to an item's cached social info on the main thread, posted by
 * FeedItem.setLiked. The account's like is kept as a comment of type like alongside likeCount, and
 * item.liked is recomputed from it afterwards.
 */
package flipboard.model;

import flipboard.service.Account;
import flipboard.service.FlipboardManager;

import java.util.Iterator;

final class LikeToggleTask implements Runnable {
    final FeedItem item;
    final boolean liked;

    LikeToggleTask(FeedItem item, boolean liked) {
        this.item = item;
        this.liked = liked;
    }

    @Override
    public final void run() {
        // Taken before the change so listeners are told only when the flag really flips.
        boolean orig = item.isLiked();

        item.ensureSocialInfo();
        FlipboardManager instance = FlipboardManager.instance;
        Account account = instance.getUser().findAccount(item.socialKey);
        ActivityCounts counts = item.socialInfo;
        // Nothing changes when the account is already in the wanted state, so repeating a call
        // leaves the counts alone.
        if (liked != counts.isLikedBy(account)) {
            if (!liked) {
                for (Iterator iterator = counts.comments.iterator(); iterator.hasNext();) {
                    Comment comment = (Comment) iterator.next();
                    if ("like".equals(comment.type) && account.matchesService(comment.service, comment.serviceId)) {
                        iterator.remove();
                        counts.likeCount--;
                        // Only the first matching like is removed, and likeCount drops by one.
                        break;
                    }
                }
            } else {
                // A new like goes at the head of the list, as addComment does for comments.
                Comment comment = new Comment().init("like", null, account);
                counts.comments.add(0, comment);
                counts.likeCount++;
            }
        }

        // Update cached status.
        item.liked = item.socialInfo.isLikedBy(account);

        // Notify listeners if the like status changed.
        if (orig != item.liked) {
            item.notifyListeners();
        }
    }
}
