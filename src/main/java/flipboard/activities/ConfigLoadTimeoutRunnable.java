/*
 * Shows the reload dialog on the main thread once a config wait ends without launching. The reason
 * code chooses the title, and the network state chooses the message. Retry takes the pending
 * intent from FlipboardManager again and refreshes only the loaders still missing their file. It
 * then starts a new ConfigLoadThread with failFast off, so a second failure can only come back as
 * TIMED_OUT.
 */
package flipboard.activities;

import android.content.DialogInterface;
import android.content.Intent;

import flipboard.app.R;
import flipboard.gui.dialog.FLAlertDialogBuilder;
import flipboard.io.Connectivity;
import flipboard.service.FlipboardManager;

/**
 * Shown on the main thread when the app's config could not be loaded: the files failed to
 * download (FAILED) or did not arrive in time (TIMED_OUT). The user can try again, which asks
 * the server anew and starts another wait, or close the screen.
 */
final class ConfigLoadTimeoutRunnable implements Runnable {
    /**
     * Reason codes that ConfigLoadThread hands over through runOnMain; only FAILED changes the
     * title.
     */
    static final int TIMED_OUT = 0;
    static final int FAILED = 1;

    final InitialConfigLoadActivity activity;
    final int why;

    ConfigLoadTimeoutRunnable(InitialConfigLoadActivity initialConfigLoadActivity, int reason) {
        activity = initialConfigLoadActivity;
        why = reason;
    }

    @Override
    public void run() {
        // A result from the wait thread can arrive after the screen closed or after the intent was
        // launched, and then no dialog is wanted.
        if (activity.isFinishing() || activity.loadingDone) {
            return;
        }
        // The no-network message is used only when a Connectivity instance exists and reports no
        // connection; with no instance the generic error message is shown.
        int message = Connectivity.instance != null && !Connectivity.instance.isConnected()
                ? R.string.no_network_message : R.string.error_message;
        FLAlertDialogBuilder builder = new FLAlertDialogBuilder(activity);
        // FAILED gets the error title, and any other code (TIMED_OUT) gets the no-network title.
        builder.setTitle(why == FAILED ? R.string.error_title : R.string.no_network);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.menu_refresh, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                retry();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.finish();
            }
        });
        // Back cannot dismiss the dialog, so the user must pick retry or close; the old wait
        // thread has already returned.
        builder.setCancelable(false);
        activity.showAlertSafely(builder);
    }

    final void retry() {
        FlipboardManager manager = activity.flipboardManager;
        Intent intent = manager.getPendingIntent();
        // Without a pending intent a retry would have nothing to launch, so the screen simply
        // closes.
        if (intent == null) {
            activity.finish();
            return;
        }
        for (int i = 0; i < activity.configLoaders.length; ++i) {
            // Null slots are skipped, and loaders that already hold their file keep it; only the
            // rest ask the server again.
            if (activity.configLoaders[i] != null && !activity.configLoaders[i].isLoaded()) {
                activity.configLoaders[i].refresh();
            }
        }
        ConfigLoadThread thread = new ConfigLoadThread(activity, "load-config", manager, intent);
        // With failFast off, this wait ends only when every file is in or after the 30 second
        // timeout, and a timeout shows this dialog again as TIMED_OUT.
        thread.failFast = false;
        thread.start();
    }
}
