/*
 * Listener of the update prompt whose positive button opens this package's page in an app store.
 */
package flipboard.service;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.DialogFragment;

import flipboard.gui.dialog.DialogListener;

/**
 * The update prompt: the positive button opens the app's store page.
 */
final class UpdateDialogListener extends DialogListener {
    final FlipboardManager manager;
    final Activity activity;

    UpdateDialogListener(FlipboardManager manager, Activity activity) {
        this.manager = manager;
        this.activity = activity;
    }

    @Override
    public final void onPositiveClick(DialogFragment dialog) {
        // The "market:" URI names the app by the activity's package name, so it follows whatever
        // package is installed.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
        activity.startActivity(intent);
    }
}
