package flipboard.service.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import flipboard.app.AppIds;
import flipboard.app.AppRunner;
import flipboard.app.DrawableRes;
import flipboard.app.ServerApplication;
import flipboard.gui.Screens;
import flipboard.gui.SectionView;
import flipboard.gui.item.AudioItemView;
import flipboard.service.FlipboardManager;

/**
 * An audio card of a section opened from the table of contents: a tap on its play control plays
 * the item through the app's player (AudioManager2 bound to MediaPlayerService), the control
 * turns into a pause button, and a second tap pauses it; the headset's play key resumes it, a call's hold on the audio focus pauses it until the call ends, and pulling the headphones out pauses it (the media
 * button receiver), with the states the (shadow) MediaPlayer reports.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServerApplication.class)
public class AudioPlaybackTest {
    final List<Object> states = new ArrayList<>();
    final Set<Thread> threads = new HashSet<>();

    @Test
    public void playControlOfACardPlaysAndPauses() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<MediaPlayerService> service = AppRunner.playerService();

        Activity section = AppRunner.openSection(AppRunner.launchToContents(), "topic/science");
        AppRunner.run(1000);
        // the reader flips on to the card, on the section's third page
        SectionView pages = Screens.find(section.getWindow().getDecorView(), SectionView.class).get(0);
        AppRunner.swipe(pages, true);
        AppRunner.swipe(pages, true);
        assertEquals(2, pages.getCurrentPage());
        AudioItemView card = Screens.find(section.getWindow().getDecorView(), AudioItemView.class).get(0);
        // the device: its player knows the item's stream (60 s, ready after 200 ms)
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(card.item.audioUrl), new ShadowMediaPlayer.MediaInfo(60000, 200));
        AudioManager2 player = FlipboardManager.instance.getAudioPlayer();
        player.addObserver((p, event, state) -> { if (event == AudioEvent.PLAYERSTATE_CHANGED) states.add(state); threads.add(Thread.currentThread()); });

        control(section).performClick();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MediaPlayerService.class.getName(), started.getComponent().getClassName());
        service.withIntent(started).startCommand(0, 1);
        // the stream gets ready on the main looper's clock
        assertTrue(AppRunner.runUntil(20000, () -> states.contains(PlayerState.STARTED)));
        assertEquals(AudioState.PLAYING, player.getState());
        assertEquals(card.item.audioUrl, player.getCurrentSong().url);

        // the card's control (on the card as the section shows it again) turns into a pause button,
        // and a tap on it pauses
        assertTrue(AppRunner.runUntil(5000, () -> shows(control(section), DrawableRes.notificationPause)));
        control(section).performClick();
        assertTrue(AppRunner.runUntil(20000, () -> states.get(states.size() - 1) == PlayerState.PAUSED));
        assertTrue(AppRunner.runUntil(5000, () -> shows(control(section), DrawableRes.notificationPlay)));
        assertEquals(AudioState.NOT_PLAYING, player.getState());

        // the headset's play key, then the headphones pulled out
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY)));
        assertTrue(AppRunner.runUntil(20000, () -> states.get(states.size() - 1) == PlayerState.STARTED));
        assertEquals(AudioState.PLAYING, player.getState());
        // a call takes the audio focus for a while, and gives it back
        AudioManager.OnAudioFocusChangeListener focus = shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getLastAudioFocusRequest().listener;
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertTrue(AppRunner.runUntil(20000, () -> states.get(states.size() - 1) == PlayerState.PAUSED));
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(AppRunner.runUntil(20000, () -> states.get(states.size() - 1) == PlayerState.STARTED));
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        assertTrue(AppRunner.runUntil(20000, () -> states.get(states.size() - 1) == PlayerState.PAUSED));
        // the screens heard the player only on the UI thread, the buffering first
        assertEquals(Collections.singleton(Looper.getMainLooper().getThread()), threads);
        assertEquals(PlayerState.PREPARED, states.get(0));
        service.destroy();
    }

    /** The play control of the section's audio card. */
    static ImageView control(Activity section) {
        AudioItemView card = Screens.find(section.getWindow().getDecorView(), AudioItemView.class).get(0);
        return (ImageView) card.findViewById(AppIds.media_container);
    }

    /** Whether the view shows the drawable (an alias is read as the drawable it names). */
    static boolean shows(ImageView view, int drawable) {
        return shadowOf(view.getDrawable()).getCreatedFromResId() == shadowOf(view.getContext().getDrawable(drawable)).getCreatedFromResId();
    }
}
