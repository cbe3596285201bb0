/*
 * Toggles audio playback from the player screen's play/pause button and logs each kind of click
 * through the usage tracker.
 */
package flipboard.activities;

import android.view.View;

import flipboard.service.audio.AudioManager2;

final class PlayPauseClickListener implements View.OnClickListener {
	PlayPauseClickListener(AudioPlayerActivity audioplayeractivity) {
		activity = audioplayeractivity;
	}

	@Override
	public final void onClick(View view) {
		// While the buffering indicator is visible, a click is only tracked; the button state and
		// the playback stay as they are.
		if (activity.bufferingIndicator.getVisibility() == View.VISIBLE) {
			activity.usageTracker.trackBufferClick("inAppBufferButton");
		} else if (activity.playPauseButton.isChecked()) {
			activity.usageTracker.trackPauseClick("inAppPauseButton");
			activity.playPauseButton.setChecked(false);
			AudioManager2.sendCommand("pause");
		} else if (!activity.playPauseButton.isChecked()) {
			activity.usageTracker.trackPlayClick("inAppPlayButton");
			activity.playPauseButton.setChecked(true);
			AudioManager2.sendCommand("play");
		}
	}

	final AudioPlayerActivity activity;
}
