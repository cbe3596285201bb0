/*
 * Runs on the main thread after FeedItem.setSocialInfo posts it, merging freshly fetched activity
 * counts into an item's cached ones. The fresh counts object becomes the item's socialInfo, with
 * the cached comments it lacks appended, and listeners hear of it only when one of the four counts
 * differs.
 */
package flipboard.model;

import flipboard.service.FlipboardManager;

import java.util.HashSet;
import java.util.Set;

final class CommentMergeTask implements Runnable {
    final FeedItem item;
    final long timestamp;
    final ActivityCounts counts;

    CommentMergeTask(FeedItem item, long timestamp, ActivityCounts counts) {
        this.item = item;
        this.timestamp = timestamp;
        this.counts = counts;
    }

    @Override
    public final void run() {
        // Creates empty counts when none are cached, so origCounts below is never null.
        item.ensureSocialInfo();
        item.timestamp = timestamp;

        ActivityCounts origCounts = item.socialInfo;
        ActivityCounts newCounts = counts;

        // Compared before the merge and only on the four counts, so a merge that only brings back
        // cached comments notifies no one.
        boolean changed = origCounts.commentCount != newCounts.commentCount ||
                origCounts.likeCount != newCounts.likeCount ||
                origCounts.shareCount != newCounts.shareCount ||
                origCounts.repostCount != newCounts.repostCount;

        FlipboardManager.instance.getUser().findAccount(item.socialKey);

        ActivityCounts current = item.socialInfo;
        ActivityCounts updated = counts;

        // Keep the comments of the fresh counts and append cached ones they don't contain.
        Set set = new HashSet<>(updated.comments.size());
        // Comments are matched by their toString text, so distinct Comment objects with equal text
        // count as the same.
        for (Object c : updated.comments) {
            Comment comment = (Comment) c;
            set.add(comment.toString());
        }

        for (Object c : current.comments) {
            Comment comment = (Comment) c;
            // Set.add returns false for text already seen, which also drops repeats within the
            // cached list itself.
            if (set.add(comment.toString())) {
                updated.comments.add(comment);
            }
        }

        item.socialInfo = updated;

        if (changed) {
            item.notifyListeners();
        }
    }
}
