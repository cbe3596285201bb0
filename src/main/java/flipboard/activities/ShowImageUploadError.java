/*
 * Main-thread error display for a failed image upload: dismisses the uploading progress dialog if
 * present and shows an image upload failed dialog tagged error.
 */
package flipboard.activities;

import flipboard.app.StringIds;
import flipboard.gui.dialog.DialogBuilder;

final class ShowImageUploadError implements Runnable {
    final ImageUploadCallback parent;

    ShowImageUploadError(ImageUploadCallback parent) {
        this.parent = parent;
    }

    @Override
    public final void run() {
        // The uploading dialog is looked up by tag, so a missing one is simply skipped.
        android.support.v4.app.DialogFragment dialog =
                (android.support.v4.app.DialogFragment) this.parent.activity.getFragmentManager().findFragmentByTag("uploading");
        if (dialog != null) {
            dialog.dismiss();
        }

        DialogBuilder errorDialog = new DialogBuilder();
        errorDialog.setTitle(StringIds.image_upload_failed_title);
        errorDialog.setMessage(StringIds.image_upload_failed_message);
        errorDialog.setPositiveButton(StringIds.ok);
        errorDialog.show(this.parent.activity.getFragmentManager(), "error");
    }
}
