package flipboard.activities;

import android.view.MenuItem;

import flipboard.app.R;
import flipboard.gui.dialog.DialogBuilder;
import flipboard.model.FeedItem;
import flipboard.service.Section;

/** Saves the item for later, or first offers to open the read-later login when no account is set. */
final class FeedReadLaterMenuListener implements MenuItem.OnMenuItemClickListener {
    final FeedActivity activity;
    final Section feed;
    final FeedItem section;
    final FlipboardActivity flipboardActivity;
    FeedReadLaterMenuListener(FeedActivity activity, Section feed, FeedItem section, FlipboardActivity flipboardActivity) {
        this.activity = activity;
        this.feed = feed;
        this.section = section;
        this.flipboardActivity = flipboardActivity;
    }
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Clears any pending item; it is set again only if the user goes on to log in.
        activity.currentItem = null;
        // A non-null active account id means the item can be sent right away.
        if (activity.flipboardManager.getUser().getActiveAccountId() != null) {
            activity.sendItemAction(feed, section);
        } else {
            DialogBuilder builder = new DialogBuilder();
            builder.setTitle(R.string.read_later_login_title);
            builder.setMessage(R.string.read_later_login_message);
            builder.setNegativeButton(R.string.cancel_button);
            builder.setPositiveButton(R.string.read_later_login_button);
            builder.setCallback(new FeedReadLaterDialogCallback(this));
            // Storing the pending item and opening the login screen happen in
            // FeedReadLaterDialogCallback.
            builder.show(flipboardActivity.getSupportFragmentManager(), "read_later");
        }
        return true;
    }
}
