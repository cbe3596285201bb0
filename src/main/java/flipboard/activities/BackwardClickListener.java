/*
 * Rewind button handler for the audio player: restarts the controls hide timeout, asks the audio
 * service to skip back, and logs the control use.
 */
package flipboard.activities;

import android.view.View;

import flipboard.service.audio.AudioManager2;

final class BackwardClickListener implements View.OnClickListener {
    final AudioPlayerActivity activity;

    BackwardClickListener(AudioPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        this.activity.refreshControlsTimeout();
        this.activity.audioService.skipBack();
        AudioManager2.logControlUsage("backward");
    }
}
