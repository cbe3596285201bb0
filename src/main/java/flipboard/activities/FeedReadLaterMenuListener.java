/*
 * Menu handler for read later. With an active account it sends the item action at once. Otherwise
 * it shows a login prompt whose positive button runs FeedReadLaterDialogCallback.
 */
package flipboard.activities;

import android.view.MenuItem;

import flipboard.app.R;
import flipboard.gui.dialog.DialogBuilder;
import flipboard.model.FeedItem;
import flipboard.service.Section;

/** Saves the item for later, or first offers to open the read-later login when no account is set. */
final class FeedReadLaterMenuListener implements MenuItem.OnMenuItemClickListener {
    final FeedActivity activity;
    final Section section;
    final FeedItem item;
    final FlipboardActivity flipboardActivity;
    FeedReadLaterMenuListener(FeedActivity activity, Section section, FeedItem item, FlipboardActivity flipboardActivity) {
        this.activity = activity;
        this.section = section;
        this.item = item;
        this.flipboardActivity = flipboardActivity;
    }
    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // currentItem is cleared on every click so an item left from an earlier prompt is not
        // reused; FeedReadLaterDialogCallback sets it again only when the user confirms.
        activity.currentItem = null;
        if (activity.flipboardManager.getUser().getActiveAccountId() != null) {
            activity.sendItemAction(section, item);
        } else {
            DialogBuilder builder = new DialogBuilder();
            builder.setTitle(R.string.read_later_login_title);
            builder.setMessage(R.string.read_later_login_message);
            builder.setNegativeButton(R.string.cancel_button);
            builder.setPositiveButton(R.string.read_later_login_button);
            builder.setCallback(new FeedReadLaterDialogCallback(this));
            // The prompt is shown under the tag read_later and is hosted by flipboardActivity's
            // fragment manager.
            builder.show(flipboardActivity.getSupportFragmentManager(), "read_later");
        }
        return true;
    }
}
