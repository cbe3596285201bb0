/*
 * Toggles timeline audio when an audio item is tapped: the view's playbackState picks which audio
 * service call runs, a control-usage label is logged, and a SectionActivity host refreshes its
 * section to reflect the change.
 */
package flipboard.gui.item;

import android.view.View;

import flipboard.activities.SectionActivity;
import flipboard.service.audio.AudioManager2;

final class AudioItemClickListener implements View.OnClickListener {
    final AudioItemView view;

    AudioItemClickListener(AudioItemView audioItemView) {
        this.view = audioItemView;
    }

    @Override
    public final void onClick(View v) {
        // With no audio service bound, a tap does nothing, not even the refresh.
        if (this.view.audioService != null) {
            if (this.view.playbackState == PlaybackState.BUFFERING) {
                this.view.audioService.setShuffleMode("bufferingFromTimeline");
                AudioManager2.logControlUsage("timeline_buffering");
            } else if (this.view.playbackState == PlaybackState.PLAYING) {
                this.view.audioService.pauseWithReason("pauseFromTimeline");
                AudioManager2.logControlUsage("timeline_play");
            } else {
                // STOPPED, the remaining state, starts this item within its section.
                this.view.audioService.playItem(this.view.item, this.view.section, "playFromTimeline");
                AudioManager2.logControlUsage("timeline_pause");
            }
            if (this.view.getContext() instanceof SectionActivity) {
                ((SectionActivity) this.view.getContext()).refreshSection();
            }
        }
    }
}
