/*
 * Fast-forward button handler for the audio player: restarts the controls hide timeout, asks the
 * audio service to skip forward, and logs the control use.
 */
package flipboard.activities;

import android.view.View;

import flipboard.service.audio.AudioManager2;

final class ForwardClickListener implements View.OnClickListener {
    final AudioPlayerActivity activity;

    ForwardClickListener(AudioPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        this.activity.refreshControlsTimeout();
        this.activity.audioService.skipForward();
        AudioManager2.logControlUsage("forward");
    }
}
