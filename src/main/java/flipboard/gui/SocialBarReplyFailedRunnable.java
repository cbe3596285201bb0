/*
 * Undoes a failed reply and, if the activity is resumed, tells the user why it failed.
 */
package flipboard.gui;

import flipboard.activities.FlipboardActivity;
import flipboard.app.StringIds;
import flipboard.gui.dialog.DialogBuilder;
import flipboard.io.Connectivity;

/**
 * Callback for when the reply has failed.
 */
final class SocialBarReplyFailedRunnable implements Runnable {
    final SocialBarPostCallback callback;

    SocialBarReplyFailedRunnable(SocialBarPostCallback socialBarPostCallback) {
        this.callback = socialBarPostCallback;
    }

    @Override
    public final void run() {
        // The comment is removed from the root item even when no dialog is shown, so an unsent
        // reply does not stay listed.
        callback.parent.tablet.item.getRootItem().removeComment(callback.comment);
        if (((FlipboardActivity) callback.parent.tablet.getContext()).isResumed()) {
            DialogBuilder dialogBuilder = new DialogBuilder();
            dialogBuilder.setTitle(StringIds.reply_failed_title);
            // Picks the message by connectivity: the plain failure text when connected, and the
            // connect-to-reply text when not.
            dialogBuilder.setMessage(callback.parent.tablet.getContext().getString(Connectivity.instance.isConnected() ? StringIds.reply_failed_message : StringIds.connect_to_reply_message));
            dialogBuilder.setPositiveButton(StringIds.ok);
            dialogBuilder.show(((FlipboardActivity) callback.parent.tablet.getContext()).getSupportFragmentManager(), "reply_failed");
        }
    }
}
