/*
 * Main-thread failure report for sending a compose message, shown only while the host activity
 * exists and is resumed: dismisses the uploading dialog and opens an error dialog.
 */
package flipboard.activities;

import flipboard.app.StringIds;
import flipboard.gui.dialog.DialogBuilder;
import flipboard.io.Connectivity;

final class ShowComposeError implements Runnable {
    final PostComposeCallback parent;

    ShowComposeError(PostComposeCallback parent) {
        this.parent = parent;
    }

    @Override
    public final void run() {
        FlipboardActivity activity1 = (FlipboardActivity) this.parent.activity.getActivity();
        if ((activity1 != null) && (activity1.resumed)) {
            android.support.v4.app.DialogFragment dialog = (android.support.v4.app.DialogFragment) this.parent.activity.getFragmentManager().findFragmentByTag("uploading");
            if (dialog != null) {
                dialog.dismiss();
            }

            String message;
            // A reference url marks a share rather than a plain send, and each kind has an online
            // and an offline message chosen by current connectivity; for example, a share while
            // offline uses share_failed_offline_message.
            if (this.parent.activity.referenceUrl != null) {
                message = this.parent.activity.getString(Connectivity.instance.isConnected() ? StringIds.share_failed_message : StringIds.share_failed_offline_message);
            } else {
                message = this.parent.activity.getString(Connectivity.instance.isConnected() ? StringIds.send_failed_message : StringIds.send_failed_offline_message);
            }

            DialogBuilder errorDialog = new DialogBuilder();
            // The title follows the same share or send split as the message.
            errorDialog.setTitle(this.parent.activity.referenceUrl != null ? StringIds.share_failed_title : StringIds.send_failed_title);
            errorDialog.setMessageText(message);
            errorDialog.setPositiveButton(StringIds.ok);
            errorDialog.show(this.parent.activity.getFragmentManager(), "error");
        }
    }
}
