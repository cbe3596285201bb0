/*
 * Handles a cancel of the build-progress dialog. It marks the retained FirstRunTocObserver as
 * cancelled, logs how long the build ran, removes the dialog and posts a session reset to the UI
 * thread.
 */
package flipboard.activities;

import android.content.DialogInterface;
import android.os.SystemClock;

import flipboard.io.UsageEvent;

/**
 * Called when the dialog shown while building the TOC is cancelled.
 */
final class FirstRunCancelListener implements DialogInterface.OnCancelListener {
    final FirstRunActivity activity;
    FirstRunCancelListener(FirstRunActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onCancel(DialogInterface dialog) {
        if (activity.retainedState != null) {
            final FirstRunTocObserver observer = activity.retainedState;
            // The cancelled flag makes this block run once, so a second cancel does nothing.
            // FirstRunTocObserver checks the same flag before it finishes the build.
            if (!observer.cancelled) {
                observer.cancelled = true;
                UsageEvent.logEvent("BuildTOCCancelled", SystemClock.elapsedRealtime() - observer.activity.startTime);
                observer.activity.removeDialog(FirstRunActivity.dialogId);
                observer.activity.flipboardManager.postToUi(new FirstRunTocCancelRunnable(observer));
            }
        } else {
            FlipboardActivity.activityLog.warn("updateObserver is null when cancelling dialog, should never happen");
        }
    }
}
