package flipboard.service.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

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

import flipboard.app.ServerApplication;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.SectionEvent;

/**
 * An audio item of a section fetched from the server is played through the app's player
 * (AudioManager2 bound to MediaPlayerService), then paused and resumed with the player screen's
 * commands; the states come from the (shadow) MediaPlayer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServerApplication.class)
public class AudioPlaybackTest {
    final List<Object> states = new ArrayList<>();

    @Test
    public void playsPausesAndResumesAnAudioItem() {
        FlipboardManager manager = FlipboardManager.instance;
        Section section = manager.getUser().addSection(new Section("topic/music", "Music", "topic", null, false));
        List<Object> sectionEvents = new ArrayList<>();
        section.addObserver((s, event, arg) -> sectionEvents.add(event));
        section.refresh(false);
        await(() -> sectionEvents.contains(SectionEvent.END_UPDATE));
        FeedItem audioItem = null;
        for (FeedItem item : (List<FeedItem>) section.getItemsLoaded()) {
            if (AudioManager2.isAudioItem(item)) {
                audioItem = item;
                break;
            }
        }
        // the device: the player knows the stream of this item, ready at once, 60 s long
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audioItem.audioUrl), new ShadowMediaPlayer.MediaInfo(60000, 0));
        // the system: the service is created and bound when the app asks for it
        Intent serviceIntent = new Intent(RuntimeEnvironment.getApplication(), MediaPlayerService.class);
        ServiceController<MediaPlayerService> controller = Robolectric.buildService(MediaPlayerService.class, serviceIntent).create();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), MediaPlayerService.class), controller.get().onBind(serviceIntent));

        AudioManager2 player = manager.getAudioPlayer();
        player.addObserver((p, event, arg) -> { if (event == AudioEvent.PLAYERSTATE_CHANGED) states.add(arg); });
        player.playItem(audioItem, section, "test");
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MediaPlayerService.class.getName(), started.getComponent().getClassName());
        controller.withIntent(started).startCommand(0, 1);
        await(() -> states.contains(PlayerState.STARTED));
        assertEquals(AudioState.PLAYING, player.getState());
        assertEquals(audioItem.audioUrl, player.getCurrentSong().url);

        AudioManager2.sendCommand("pause");
        assertEquals(PlayerState.PAUSED, states.get(states.size() - 1));
        assertTrue(player.isPaused());
        assertEquals(AudioState.NOT_PLAYING, player.getState());

        AudioManager2.sendCommand("play");
        await(() -> states.get(states.size() - 1) == PlayerState.STARTED);
        assertTrue(player.isPlaying());
    }

    static void await(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
