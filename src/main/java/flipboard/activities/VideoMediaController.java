/*
 * Media controller that shows itself only while its hosting activity is resumed and not finishing,
 * and logs anything thrown by showing instead of propagating it.
 */
package flipboard.activities;

import android.content.Context;
import android.widget.MediaController;

import flipboard.util.Log;

final class VideoMediaController extends MediaController {
    final VideoActivity activity;

    VideoMediaController(VideoActivity videoActivity, Context context) {
        super(context);
        activity = videoActivity;
    }

    @Override
    public final void show(int timeout) {
        // Assumes the context is a FlipboardActivity; any other context throws ClassCastException.
        FlipboardActivity flipboardActivity = (FlipboardActivity) getContext();
        if (flipboardActivity.isResumed() && !flipboardActivity.isFinishing()) {
            try {
                super.show(timeout);
            } catch (Throwable th) {
                Log.errorLogger.log(th);
            }
        }
    }
}
