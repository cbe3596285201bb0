/*
 * Reacts to audio player events for a section view by turning each event into a numeric state
 * code. It then pushes that code, with the player's current item, to every page in the section. A
 * player error shows an offline or generic error toast, but only while the hosting activity is
 * resumed. When audio becomes active or inactive, it also switches the stream the volume keys
 * control and posts a page-state refresh to the main thread.
 */
package flipboard.gui;

import android.media.AudioManager;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.io.Connectivity;
import flipboard.service.audio.AudioEvent;
import flipboard.service.audio.PlayerState;
import flipboard.util.Observer;

final class AudioEventListener implements Observer {
    final SectionView section;

    AudioEventListener(SectionView sectionView) {
        this.section = sectionView;
    }

    @Override
    public final void onEvent(Object observed, Object event, Object arg) {
        AudioEvent audioEvent = (AudioEvent) event;
        // State code sent to the pages: 3 for prepared, 1 for started, 2 for every other case.
        int i = 2;
        FlipboardActivity activity;
        switch (audioEvent) {
            case PLAYERSTATE_CHANGED:
                switch ((PlayerState) arg) {
                    case PREPARED:
                        i = 3;
                        break;
                    case STARTED:
                        i = 1;
                        break;
                    default:
                        i = 2;
                        break;
                }
                break;
            case PLAYER_ERROR:
                i = 2;
                // The toast is only shown when the context is a FlipboardActivity; any other
                // context skips straight to the page update.
                if ((section.getContext() instanceof FlipboardActivity)) {
                    activity = (FlipboardActivity) section.getContext();
                    if (activity.isResumed()) {
                        // The message depends on connectivity: the offline text when not
                        // connected, otherwise the generic audio error.
                        if (!Connectivity.instance.isConnected()) {
                            MessageToast.showMessage(activity, this.section.getContext().getString(R.string
                                    .audio_error_offline));
                        } else {
                            MessageToast.showMessage(activity, this.section.getContext().getString(R.string
                                    .audio_error));
                        }
                    }
                }
                break;
            case MEDIAPLAYERSERVICE_UNREACHABLE:
                i = 2;
                break;
            case AUDIO_BECAME_ACTIVE:
                // Unlike in the error branch, this cast is not checked, so the context has to be a
                // FlipboardActivity here or a ClassCastException is thrown.
                activity = (FlipboardActivity) this.section.getContext();
                // The volume keys control media while audio is active.
                activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
                this.section.dataService.postToMain(new AudioActiveRefreshRunnable(this));
                i = 2;
                break;
            case AUDIO_BECAME_INACTIVE:
                FlipboardActivity flipboardActivity = (FlipboardActivity) this.section.getContext();
                // The volume keys go back to the default stream.
                flipboardActivity.setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE);
                // No break follows, so control falls through to default, which keeps the code at
                // 2.
                this.section.dataService.postToMain(new AudioInactiveRefreshRunnable(this));
            default:
                i = 2;
                break;
        }
        // Runs for every event, including errors, so each page receives the latest code and the
        // current item.
        for (Object obj : this.section.pages) {
            ((SectionPage) obj).onAudioStateChanged(i, this.section.audioPlayer.getCurrentItem());
        }
    }
}
