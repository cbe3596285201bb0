/*
 * Turns system media broadcasts into calls on the running MediaPlayerService.instance. An
 * audio-becoming-noisy broadcast pauses playback, and media-button key events map to toggle, play,
 * pause, stop and skip actions; nothing happens while no service instance exists.
 */
package flipboard.service.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;

/**
 * Receives the media button and "audio becoming noisy" broadcasts and forwards them to the running service.
 */
public class MediaPlayerService$MusicIntentReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        MediaPlayerService.log.d("onReceive %s %s %s", intent, intent.getExtras(), intent.getAction());
        // The noisy broadcast, sent for example when headphones are unplugged, goes through
        // pauseWithReason, which also takes the service out of the foreground.
        if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction()) && MediaPlayerService.instance != null) {
            MediaPlayerService.instance.pauseWithReason("audioBecomingNoisy");
        }
        if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction()) && MediaPlayerService.instance != null) {
            KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            MediaPlayerService.log.d("%s", event);
            // Only key releases act, so one press, which sends a down and an up event, triggers
            // one action.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                switch (event.getKeyCode()) {
                    // The headset hook and the play/pause key share the same toggle and differ
                    // only in the reason recorded for the listen event.
                    case KeyEvent.KEYCODE_HEADSETHOOK:
                        MediaPlayerService.log.d("Received headset hook");
                        MediaPlayerService.togglePlayPause(MediaPlayerService.instance, "headSetHook");
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                        MediaPlayerService.log.d("Received media play pause button");
                        MediaPlayerService.togglePlayPause(MediaPlayerService.instance, "mediaButtonPlayPause");
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PLAY:
                        MediaPlayerService.log.d("Received media play button");
                        MediaPlayerService.instance.playWithReason("mediaButtonPlay");
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PAUSE:
                        MediaPlayerService.log.d("Received media pause button");
                        MediaPlayerService.instance.pauseWithReason("mediaButtonPause");
                        break;
                    // Stop goes through the same pause path as the pause key, only with its own
                    // reason.
                    case KeyEvent.KEYCODE_MEDIA_STOP:
                        MediaPlayerService.log.d("Received media stop button");
                        MediaPlayerService.instance.pauseWithReason("mediaButtonStop");
                        break;
                    // true moves to the next audio item of the current section, false to the
                    // previous one.
                    case KeyEvent.KEYCODE_MEDIA_NEXT:
                        MediaPlayerService.log.d("Received media next button");
                        MediaPlayerService.instance.skipTrack(true, "mediaButtonNext");
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                        MediaPlayerService.log.d("Received media prev button");
                        MediaPlayerService.instance.skipTrack(false, "mediaButtonPrevious");
                        break;
                }
            }
        }
    }
}
