/*
 * Reads the title and message from the item's alert and sets each one only when it is not null. It
 * adds a single OK button and shows the dialog through showAlertSafely on the first-run activity.
 */
package flipboard.activities;

import android.app.AlertDialog;

import flipboard.app.StringIds;
import flipboard.gui.dialog.FLAlertDialogBuilder;
import flipboard.model.FeedItem;

/**
 * The server answered the first-run build with an alert item: shows its title and message.
 */
final class FirstRunItemAlertRunnable implements Runnable {
    final FirstRunTocObserver observer;
    final FeedItem item;

    FirstRunItemAlertRunnable(FirstRunTocObserver observer, FeedItem item) {
        this.observer = observer;
        this.item = item;
    }

    @Override
    public void run() {
        AlertDialog.Builder builder = new FLAlertDialogBuilder(this.observer.activity);
        String title = this.item.alert.getString("title");
        String message = this.item.alert.getString("message");
        // If the alert has no title or no message, that part is left out; with neither, the dialog
        // shows only the OK button.
        if (title != null) {
            builder.setTitle(title);
        }
        if (message != null) {
            builder.setMessage(message);
        }
        // A null listener makes OK just dismiss the dialog.
        builder.setPositiveButton(StringIds.ok_button, null);
        this.observer.activity.showAlertSafely(builder);
    }
}
