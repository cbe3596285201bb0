/*
 * Shows a message with the error icon through the activity's toaster; MessageToast.showMessage
 * posts it to the main thread.
 */
package flipboard.gui;

import flipboard.activities.FlipboardActivity;

final class ShowMessageRunnable implements Runnable {
    final FlipboardActivity activity;
    final String message;

    ShowMessageRunnable(FlipboardActivity flipboardActivity, String str) {
        activity = flipboardActivity;
        message = str;
    }

    @Override
    public final void run() {
        activity.getToaster().showError(message);
    }
}
