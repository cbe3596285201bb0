/*
 * Pauses and then resumes network connectivity, disables FetchManager, dismisses the progress
 * dialog through the activity, and restarts the app from TOCActivity.
 */
package flipboard.activities;

import android.content.DialogInterface;

import flipboard.app.FlipboardApplication;
import flipboard.gui.dialog.FLProgressDialog;
import flipboard.io.Connectivity;
import flipboard.io.FetchManager;

final class ClearCacheRunnable implements Runnable {
    final TOCActivity activity;
    final FLProgressDialog dialog;

    ClearCacheRunnable(TOCActivity tocActivity, FLProgressDialog progressDialog) {
        activity = tocActivity;
        dialog = progressDialog;
    }

    @Override
    public void run() {
        // pauseNetwork is followed at once by resumeNetwork, so connectivity ends resumed before
        // the restart.
        Connectivity.instance.pauseNetwork();
        Connectivity.instance.resumeNetwork();
        FetchManager.instance.setDisabled(true);
        activity.dismissDialogSafely((DialogInterface) dialog);
        FlipboardApplication.instance.restartApp(this.activity);
    }
}
