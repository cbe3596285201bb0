/*
 * A flag menu click shows a confirmation dialog instead of flagging at once. The dialog's positive
 * button runs FeedFlagDialogCallback, which reads this listener's activity, item and section.
 */
package flipboard.activities;

import android.view.MenuItem;

import flipboard.app.R;
import flipboard.gui.dialog.DialogBuilder;
import flipboard.model.FeedItem;
import flipboard.service.Section;

/** Flag menu item listener used in FeedActivity */
final class FeedFlagMenuListener implements MenuItem.OnMenuItemClickListener {
    final FeedActivity activity;
    final FeedItem item;
    final Section section;
    /**
     * This activity's fragment manager hosts the dialog. It is kept apart from activity, which the
     * callback uses for the flag request.
     */
    final FlipboardActivity flipboardActivity;
    FeedFlagMenuListener(FeedActivity activity,
                         FeedItem item,
                         Section section,
                         FlipboardActivity flipboardActivity) {
        this.activity = activity;
        this.item = item;
        this.section = section;
        this.flipboardActivity = flipboardActivity;
    }
    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        DialogBuilder builder = new DialogBuilder();
        builder.setTitle(R.string.flag_title);
        builder.setMessage(R.string.flag_message);
        builder.setNegativeButton(R.string.cancel_button);
        builder.setPositiveButton(R.string.flag_button);
        builder.setCallback(new FeedFlagDialogCallback(this));
        builder.show(flipboardActivity.getSupportFragmentManager(), "flag");
        // Returning true marks the menu click as handled.
        return true;
    }
}
