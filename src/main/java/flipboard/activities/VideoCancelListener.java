/*
 * Cancelling the video screen's dialog removes managed dialog 10 from the activity, so the next
 * show builds it again.
 */
package flipboard.activities;

import android.content.DialogInterface;

final class VideoCancelListener implements DialogInterface.OnCancelListener {
    final VideoActivity activity;

    VideoCancelListener(VideoActivity videoActivity) {
        activity = videoActivity;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        activity.removeDialog(10);
    }
}
