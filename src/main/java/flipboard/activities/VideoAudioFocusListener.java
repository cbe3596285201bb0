/*
 * Audio focus listener for the video screen that ignores every focus change; playback is neither
 * paused nor resumed here.
 */
package flipboard.activities;

import android.media.AudioManager;

final class VideoAudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
    final VideoActivity activity;

    VideoAudioFocusListener(VideoActivity videoActivity) {
        activity = videoActivity;
    }

    @Override
    public final void onAudioFocusChange(int focusChange) {
    }
}
