/*
 * Shows the comment-failed alert, reaching the StatusDetailView through the failed callback's
 * click listener.
 */
package flipboard.gui.item;

import flipboard.activities.FlipboardActivity;
import flipboard.app.StringIds;
import flipboard.gui.dialog.FLAlertDialogBuilder;
import flipboard.io.Connectivity;

final class ShowErrorDialogRunnable implements Runnable {
    final CommentPostCallback listener;

    ShowErrorDialogRunnable(CommentPostCallback listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        FlipboardActivity context = (FlipboardActivity) listener.clickListener.statusView.getContext();
        // Connectivity is checked when the dialog is built. The offline message is chosen if the
        // device is disconnected at that moment, and the generic failure message otherwise.
        context.showAlertSafely(new FLAlertDialogBuilder(context).setTitle(StringIds.commentFailedTitle).setMessage(
                listener.clickListener.statusView.getResources().getString(Connectivity.instance.isConnected() ? StringIds.commentFailedMessage : StringIds.commentFailedOfflineMessage)
        ).setPositiveButton(StringIds.ok, null));
    }
}
