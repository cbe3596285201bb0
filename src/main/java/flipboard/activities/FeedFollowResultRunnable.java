/*
 * Shows the failure dialog after a follow or subscribe request fails. FeedFollowServiceCallback
 * posts it to the main thread, and it reaches the activity and service info through parent.parent,
 * the FeedFollowDialogCallback.
 */
package flipboard.activities;

import android.content.Context;

import flipboard.app.R;
import flipboard.gui.dialog.DialogBuilder;
import flipboard.io.Connectivity;
import flipboard.model.ConfigService;

final class FeedFollowResultRunnable implements Runnable {
    final FeedFollowServiceCallback parent;
    final boolean alreadyFollowing;
    FeedFollowResultRunnable(FeedFollowServiceCallback parent, boolean alreadyFollowing) {
        this.parent = parent;
        this.alreadyFollowing = alreadyFollowing;
    }
    @Override
    public final void run() {
        // The dialog is shown only while the activity is resumed; otherwise the failure is dropped
        // without any message.
        if (parent.parent.activity.isResumed()) {
            DialogBuilder builder = new DialogBuilder();
            Context context = parent.parent.activity;
            ConfigService info = parent.parent.info;
            // A service whose type equals subscribe always gets the subscribe-failed title, even
            // when alreadyFollowing is true. Otherwise alreadyFollowing picks the already-followed
            // title, and any other case gets the follow-failed title.
            builder.setTitle(info.type != null && info.type.equals("subscribe")
                    ? context.getResources().getString(R.string.subscribe_failed_title)
                    : alreadyFollowing ? context.getResources().getString(R.string.already_followed_title)
                    : context.getResources().getString(R.string.follow_failed_title));
            // Connectivity only affects the subscribe and plain follow messages, where no
            // connection selects the offline wording; the already-followed message ignores it.
            boolean isConnected = Connectivity.instance.isConnected();
            String message;
            if (info.type != null && info.type.equals("subscribe")) {
                message = context.getResources().getString(isConnected
                        ? R.string.subscribe_failed_message : R.string.subscribe_failed_offline_message);
            } else if (alreadyFollowing) {
                message = context.getResources().getString(R.string.already_followed_message);
            } else {
                message = context.getResources().getString(isConnected
                        ? R.string.follow_failed_message : R.string.follow_failed_offline_message);
            }
            builder.setMessage(message);
            builder.setPositiveButton(R.string.ok_button);
            builder.show(parent.parent.activity.getSupportFragmentManager(), "error");
        }
    }
}
