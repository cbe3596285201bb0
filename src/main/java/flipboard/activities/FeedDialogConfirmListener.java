/*
 * Dialog click handler that ignores which button was pressed and opens the follow dialog for the
 * stored item and account within the activity's current section.
 */
package flipboard.activities;

import android.content.DialogInterface;

import flipboard.model.FeedItem;
import flipboard.service.Account;

/** Sends the given FeedItem to the given Account through FeedActivity. */
final class FeedDialogConfirmListener implements DialogInterface.OnClickListener {
    final FeedActivity activity;
    final Account account;
    final FeedItem item;
    FeedDialogConfirmListener(FeedActivity activity, FeedItem item, Account account) {
        this.activity = activity;
        this.item = item;
        this.account = account;
    }

    @Override
    public void onClick(DialogInterface dialog, int button) {
        activity.showFollowDialog(item, account, activity.section);
    }
}
