/*
 * Positive-button handler of the follow dialog. It asks the service to follow the user given by
 * the FeedItem held in the field section, within the Section held in feed, passing the activity's
 * section manager. The result goes to FeedFollowServiceCallback.
 */
package flipboard.activities;

import android.support.v4.app.DialogFragment;

import flipboard.gui.dialog.DialogListener;
import flipboard.model.FeedItem;
import flipboard.model.ConfigService;
import flipboard.service.Section;

final class FeedFollowDialogCallback extends DialogListener {
    final FeedActivity activity;
    final FeedItem section;
    final Section feed;
    /**
     * FeedFollowResultRunnable reads this to pick subscribe or follow wording for the failure
     * dialog.
     */
    final ConfigService info;
    FeedFollowDialogCallback(FeedActivity activity, FeedItem section, Section feed, ConfigService info) {
        this.activity = activity;
        this.section = section;
        this.feed = feed;
        this.info = info;
    }
    @Override
    public final void onPositiveClick(DialogFragment dialog) {
        activity.flipboardManager.getSelf().followUser((
                activity.sectionManager), section, feed, new FeedFollowServiceCallback(this));
    }
}
