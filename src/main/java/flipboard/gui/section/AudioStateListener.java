/*
 * Maps audio-service events to a single AudioState and pushes that state, with the current audio
 * item, to every page in the fragment's scroll view. For player state changes, PREPARED becomes
 * BUFFERING, STARTED becomes PLAYING and anything else becomes NOT_PLAYING; a song change means
 * BUFFERING. Player errors show a toast only when the activity is a resumed FlipboardActivity.
 * Becoming active or inactive switches the activity's volume-control stream and posts an icon
 * refresh to the main thread.
 */
package flipboard.gui.section;

import android.content.Context;
import android.media.AudioManager;

import flipboard.activities.FlipboardActivity;
import flipboard.app.StringIds;
import flipboard.gui.MessageToast;
import flipboard.gui.flip.FlippingContainer;
import flipboard.io.Connectivity;
import flipboard.service.audio.AudioEvent;
import flipboard.service.audio.AudioState;
import flipboard.service.audio.PlayerState;
import flipboard.util.Observer;

import java.util.List;

final class AudioStateListener implements Observer {
    final SectionFragment fragment;

    AudioStateListener(SectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onEvent(Object sender, Object event, Object observable) {
        // This default means any event that sets no state pushes NOT_PLAYING to all pages; that
        // includes AUDIO_BECAME_INACTIVE and events with no matching case.
        AudioState audioState = AudioState.NOT_PLAYING;
        AudioEvent audioEvent = (AudioEvent) event;
        Context activity = this.fragment.getActivity();
        switch (audioEvent) {
            case PLAYERSTATE_CHANGED:
                // For this event the observable must be a PlayerState.
                switch ((PlayerState) observable) {
                    case PREPARED:
                        audioState = AudioState.BUFFERING;
                        break;
                    case STARTED:
                        audioState = AudioState.PLAYING;
                        break;
                    default:
                        audioState = AudioState.NOT_PLAYING;
                        break;
                }
                break;
            case SONG_CHANGED:
                audioState = AudioState.BUFFERING;
                break;
            case PLAYER_ERROR:
                if ((activity instanceof FlipboardActivity) && ((FlipboardActivity) activity).isResumed()) {
                    // The toast text depends on connectivity: the offline message when not
                    // connected, the generic audio error otherwise.
                    if (!Connectivity.instance.isConnected()) {
                        MessageToast.showMessage((FlipboardActivity) activity, activity.getString(StringIds.audio_error_offline));
                    } else {
                        MessageToast.showMessage((FlipboardActivity) activity, activity.getString(StringIds.audio_error));
                    }
                }
                audioState = AudioState.NOT_PLAYING;
                break;
            case MEDIAPLAYERSERVICE_UNREACHABLE:
                audioState = AudioState.NOT_PLAYING;
                break;
            case AUDIO_BECAME_ACTIVE:
                ((FlipboardActivity) activity).setVolumeControlStream(AudioManager.STREAM_MUSIC);
                // Only an active service that is still buffering yields BUFFERING; otherwise the
                // state stays NOT_PLAYING even though audio just became active.
                if (this.fragment.audioService.isActive() && this.fragment.audioService.isBuffering()) {
                    audioState = AudioState.BUFFERING;
                }
                // The icon refresh is posted rather than called directly, so it runs on the main
                // thread.
                this.fragment.flipboardManager.postToMain(new AudioBecameActiveTask(this));
                break;
            case AUDIO_BECAME_INACTIVE:
                ((FlipboardActivity) activity).setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE);
                this.fragment.flipboardManager.postToMain(new AudioBecameInactiveTask(this));
                break;
        }
        // Pages are updated only when the scroll view exists, and each container's content is cast
        // to SectionPageView.
        if (this.fragment.scrollView != null) {
            for (FlippingContainer flippingContainer : (List<FlippingContainer>) this.fragment.scrollView.getViews()) {
                ((SectionPageView) flippingContainer.getContent()).updateAudioItems(audioState, this.fragment.audioService.getCurrentItem());
            }
        }
    }
}
