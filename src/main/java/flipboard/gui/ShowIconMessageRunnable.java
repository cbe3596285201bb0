/*
 * Shows a message through the activity's toaster with icon id 0, which hides the icon;
 * MessageToast.showWarning posts it.
 */
package flipboard.gui;

import flipboard.activities.FlipboardActivity;

final class ShowIconMessageRunnable implements Runnable {
    final FlipboardActivity activity;
    final String message;

    ShowIconMessageRunnable(FlipboardActivity flipboardActivity, String str) {
        activity = flipboardActivity;
        message = str;
    }

    @Override
    public final void run() {
        activity.getToaster().showIconMessage(0, message);
    }
}
