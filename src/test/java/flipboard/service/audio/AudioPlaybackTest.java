package flipboard.service.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import flipboard.app.AppRunner;
import flipboard.app.ServerApplication;
import flipboard.gui.Screens;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;

/**
 * An audio item of a section fetched from the server is played through the app's player
 * (AudioManager2 bound to MediaPlayerService); it is paused from the player screen, resumed with
 * the headset's play key and paused when the headphones are pulled out (the media button receiver),
 * with the states the (shadow) MediaPlayer reports; in the background its notification shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServerApplication.class)
public class AudioPlaybackTest {
    final List<Object> states = new ArrayList<>();

    @Test
    public void playsPausesAndResumesAnAudioItem() {
        Section section = Screens.fetchedSection("topic/music", "Music", "topic");
        FeedItem audioItem = null;
        for (FeedItem item : (List<FeedItem>) section.getItemsLoaded()) {
            if (audioItem == null && AudioManager2.isAudioItem(item)) {
                audioItem = item;
            }
        }
        // the device: its player knows the item's stream (60 s, ready at once)
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audioItem.audioUrl), new ShadowMediaPlayer.MediaInfo(60000, 0));
        // the system: the service is created, and bound when the app asks for it
        Application app = RuntimeEnvironment.getApplication();
        Intent serviceIntent = new Intent(app, MediaPlayerService.class);
        ServiceController<MediaPlayerService> service = Robolectric.buildService(MediaPlayerService.class, serviceIntent).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaPlayerService.class), service.get().onBind(serviceIntent));

        AudioManager2 player = FlipboardManager.instance.getAudioPlayer();
        player.addObserver((p, event, state) -> { if (event == AudioEvent.PLAYERSTATE_CHANGED) states.add(state); });
        player.playItem(audioItem, section, "test");
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MediaPlayerService.class.getName(), started.getComponent().getClassName());
        service.withIntent(started).startCommand(0, 1);
        assertTrue(AppRunner.runUntil(20000, () -> states.contains(PlayerState.STARTED)));
        assertEquals(AudioState.PLAYING, player.getState());
        assertEquals(audioItem.audioUrl, player.getCurrentSong().url);

        AudioManager2.sendCommand("pause");
        assertEquals(PlayerState.PAUSED, states.get(states.size() - 1));
        assertTrue(player.isPaused());
        assertEquals(AudioState.NOT_PLAYING, player.getState());

        // the headset's play key, then the headphones pulled out
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY)));
        assertTrue(AppRunner.runUntil(20000, () -> states.get(states.size() - 1) == PlayerState.STARTED));
        assertEquals(AudioState.PLAYING, player.getState());
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        assertTrue(AppRunner.runUntil(20000, () -> states.get(states.size() - 1) == PlayerState.PAUSED));

        // in the background the player shows its notification with the track
        AudioManager2.sendCommand("play");
        player.pause();
        assertTrue(AppRunner.runUntil(20000, () -> shadowOf(service.get()).getLastForegroundNotification() != null));
        assertEquals(audioItem.title, shadowOf(service.get()).getLastForegroundNotification().extras.getString(Notification.EXTRA_TITLE));
        service.destroy();
        assertEquals(null, player.getCurrentSong());
    }
}
