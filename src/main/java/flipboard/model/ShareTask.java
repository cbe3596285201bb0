/*
 * Records a share by the current account in an item's cached social info on the main thread,
 * posted by FeedItem.requestRefresh.
 */
package flipboard.model;

import flipboard.service.Account;
import flipboard.service.FlipboardManager;

import java.util.Iterator;

final class ShareTask implements Runnable {
    final FeedItem item;

    ShareTask(FeedItem item) {
        this.item = item;
    }

    @Override
    public final void run() {
        item.ensureSocialInfo();
        FlipboardManager instance = FlipboardManager.instance;
        Account account = instance.getUser().findAccount(item.socialKey);
        ActivityCounts counts = item.socialInfo;
        // Becomes 1 when the account already has a share comment for its service.
        int index = 0;
        // A null account skips the search, so a share comment is added in that case.
        if (account != null) {
            instance.getUser();
            for (Iterator iterator = counts.comments.iterator(); iterator.hasNext();) {
                Comment comment = (Comment) iterator.next();
                if ("share".equals(comment.type) && account.matchesService(comment.service, comment.serviceId)) {
                    index = 1;
                    break;
                }
            }
        }
        if (1 != index) {
            Comment comment = new Comment().init(String.valueOf("share"), null, account);
            counts.comments.add(0, comment);
            counts.shareCount++;
        }

        // Listeners are told even when an existing share meant nothing changed.
        item.notifyListeners();
    }
}
