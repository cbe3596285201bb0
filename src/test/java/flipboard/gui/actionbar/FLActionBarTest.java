package flipboard.gui.actionbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import flipboard.activities.AudioPlayerActivity;
import flipboard.activities.ComposeActivity;
import flipboard.activities.ContentDrawerPhoneActivity;
import flipboard.app.AppIds;
import flipboard.app.AppRunner;
import flipboard.app.R;
import flipboard.app.ServerApplication;
import flipboard.gui.FLTextView;
import flipboard.gui.Screens;
import flipboard.gui.TextTarget;
import flipboard.gui.item.AudioItemView;
import flipboard.service.FlipboardManager;
import flipboard.service.SectionEvent;
import flipboard.service.audio.AudioManager2;
import flipboard.service.audio.MediaPlayerService;

/**
 * A section screen's action bar, reached from the launcher: the title and the menu's buttons are
 * laid out in the bar; content guide, search (the section has a search id), refresh and compose
 * reach their handlers; the audio button shows once a song from the section plays, and opens the
 * player; up takes the reader back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServerApplication.class)
public class FLActionBarTest {

    @Test
    public void sectionBarActionsReachTheirHandlers() throws Exception {
        Activity toc = AppRunner.launchToContents();
        // the reader turns on flipping with the volume keys in the settings
        Activity settings = AppRunner.tap(bar(toc).findViewById(AppIds.toc_settings));
        ListView list = (ListView) settings.findViewById(AppIds.list);
        AppRunner.run(200);
        View row = null;
        for (TextTarget text : Screens.find(list, TextTarget.class)) {
            row = "Flip with the volume keys".equals(String.valueOf(text.getText())) ? (View) text : row;
        }
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        list.performItemClick(row, list.getPositionForView(row), 0);

        Activity screen = AppRunner.openSection(toc, "topic/music");
        AppRunner.run(500);
        FLActionBar bar = bar(screen);
        FLTextView title = (FLTextView) bar.findViewById(R.id.section_title_text);
        assertEquals("Music", title.getText().toString());
        assertTrue(Screens.shown(title));
        View guide = bar.findViewById(R.id.section_content_guide);
        // the button sits right of the title, inside the bar; the audio button waits for a song
        assertTrue(Screens.shown(guide) && guide.getLeft() >= title.getRight() && guide.getRight() <= bar.getWidth());
        assertFalse(Screens.shown(bar.findViewById(R.id.section_audio)));

        assertTrue(AppRunner.tap(guide) instanceof ContentDrawerPhoneActivity);
        // Music's feed gives it a search id: search opens the drawer searching, its suggestions shown
        View searchButton = bar.findViewById(R.id.section_search);
        assertTrue(Screens.shown(searchButton));
        Activity search = AppRunner.tap(searchButton);
        assertEquals(1, ((ViewFlipper) search.findViewById(R.id.search_flipper)).getDisplayedChild());
        java.util.List<Object> events = new java.util.ArrayList<>();
        FlipboardManager.instance.getUser().findSection("topic/music").addObserver((s, event, arg) -> events.add(event));
        AppRunner.overflowTap(bar, "Refresh");
        assertTrue(AppRunner.runUntil(10000, () -> events.contains(SectionEvent.END_UPDATE)));
        assertTrue(AppRunner.overflowTap(bar, "Compose") instanceof ComposeActivity);

        Application app = RuntimeEnvironment.getApplication();
        ServiceController<MediaPlayerService> service = AppRunner.playerService();
        AudioItemView audio = null;
        for (int flips = 0; audio == null && flips < 5; flips++) {
            screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
            screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
            AppRunner.run(500);
            for (AudioItemView view : Screens.find(screen.getWindow().getDecorView(), AudioItemView.class)) {
                audio = view.isShown() ? view : audio;
            }
        }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio.getItem().audioUrl), new ShadowMediaPlayer.MediaInfo(60000, 0));
        audio.findViewById(AppIds.media_container).performClick();
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 1);
        assertTrue(AppRunner.runUntil(20000, () -> AudioManager2.instance.isPlaying()));
        // a stream ready at once: the card shows it playing, not buffering
        View busy = audio.findViewById(AppIds.progress);
        assertTrue(AppRunner.runUntil(5000, () -> !busy.isShown()));
        View audioButton = bar(screen).findViewById(R.id.section_audio);
        assertTrue(AppRunner.runUntil(2000, () -> Screens.shown(audioButton)));
        Activity player = AppRunner.tap(audioButton);
        assertTrue(player instanceof AudioPlayerActivity);
        AppRunner.close(player);

        bar.findViewById(android.R.id.home).performClick();
        AppRunner.run(200);
        assertTrue(screen.isFinishing() || AppRunner.nextStarted() != null);
    }

    /** The action bar shown on the screen. */
    static FLActionBar bar(Activity screen) {
        for (FLActionBar bar : Screens.find(screen.getWindow().getDecorView(), FLActionBar.class)) {
            if (bar.isShown()) {
                return bar;
            }
        }
        return null;
    }
}
