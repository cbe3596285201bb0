/*
 * Tablet counterpart of the timeline audio toggle: the tablet's AudioState picks which audio
 * service call runs, the choice is logged, and a SectionTabletActivity host refreshes its
 * fragment.
 */
package flipboard.gui.item;

import android.view.View;

import flipboard.activities.SectionTabletActivity;
import flipboard.service.audio.AudioManager2;
import flipboard.service.audio.AudioState;

final class AudioTabletClickListener implements View.OnClickListener {
	final AudioItemTablet tablet;

	AudioTabletClickListener(AudioItemTablet audioItemTablet) {
		this.tablet = audioItemTablet;
	}

    @Override
	public final void onClick(View v) {
		// Until an audio service is bound, taps do nothing, including the refresh.
		if (this.tablet.audioService != null) {
			if (this.tablet.playbackState == AudioState.BUFFERING) {
				this.tablet.audioService.setShuffleMode("bufferingFromTimeline");
				AudioManager2.logControlUsage("timeline_buffering");
			} else if (this.tablet.playbackState == AudioState.PLAYING) {
				this.tablet.audioService.pauseWithReason("pauseFromTimeline");
				AudioManager2.logControlUsage("timeline_play");
			} else {
				// NOT_PLAYING, or any state other than the two above, starts this item within its
				// section.
				this.tablet.audioService.playItem(this.tablet.item, this.tablet.section, "playFromTimeline");
				AudioManager2.logControlUsage("timeline_pause");
			}
			if (this.tablet.getContext() instanceof SectionTabletActivity) {
				((SectionTabletActivity) this.tablet.getContext()).refreshFragment();
			}
		}
	}
}
