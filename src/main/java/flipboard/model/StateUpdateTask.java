/*
 * Replaces an item's social info outright on the main thread, posted by setSocialInfoNow; unlike
 * CommentMergeTask it keeps no cached comments, recomputes liked and always notifies listeners.
 */
package flipboard.model;

import flipboard.service.Account;
import flipboard.service.FlipboardManager;

final class StateUpdateTask implements Runnable {
    final FeedItem item;
    final ActivityCounts counts;

    StateUpdateTask(FeedItem item, ActivityCounts counts) {
        this.item = item;
        this.counts = counts;
    }

    @Override
    public final void run() {
        item.socialInfo = counts;

        Account account = FlipboardManager.instance.getUser().findAccount(item.socialKey);
        item.liked = counts.isLikedBy(account);

        item.notifyListeners();
    }
}
