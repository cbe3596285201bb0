package flipboard.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import flipboard.activities.AudioPlayerActivity;
import flipboard.app.AppIds;
import flipboard.app.AppRunner;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.app.ServerApplication;
import flipboard.gui.item.SectionItem;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.audio.AudioManager2;
import flipboard.service.audio.MediaPlayerService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * A section on a phone, opened from its tile in the contents: the reader swipes on to the end of
 * its pages, where the next page of items is fetched and laid out on new pages, then swipes back; a turn taken back
 * half-way leaves the page as it was.
 * Items fetched at the end that join a page already built (Science) show once each, laid out with
 * their text, and the second audio card plays, after which the section's audio action shows and
 * opens the player, whose time moves as the track plays.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServerApplication.class)
public class SectionViewTest {

    @Test
    public void itemsFetchedAtTheEndShowOnceWithTheirTextAndTheSecondAudioPlays() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<MediaPlayerService> service = AppRunner.playerService();

        Activity screen = AppRunner.openSection(AppRunner.launchToContents(), "topic/science");
        SectionView view = Screens.find(screen.getWindow().getDecorView(), SectionView.class).get(0);
        assertTrue(AppRunner.runUntil(20000, () -> view.getPageTotal() > 2));
        int firstFetch = FlipboardManager.instance.getUserSettings().sectionLimit;
        // the reader flips on to the last page; near the end the next page of items is fetched
        for (int i = 0; i < 12 && view.getCurrentPage() < view.getPageTotal() - 1; i++) {
            AppRunner.swipe(view, true);
            AppRunner.runUntil(3000, () -> itemsOnPages(view).size() > firstFetch);
        }
        assertTrue("the next page of items on pages: " + itemsOnPages(view).size(), itemsOnPages(view).size() > firstFetch);
        List<FeedItem> loaded = view.section.getItemsLoaded();

        // back to the first page: each card, as its page shows, is laid out with its text
        Map<String, String> seen = new HashMap<>();
        for (int flips = 0; ; flips++) {
            for (SectionItem card : Screens.find(view, SectionItem.class)) {
                View shown = (View) card;
                if (shown.isShown()) {
                    FeedItem item = card.getItem();
                    assertTrue(item.id + " laid out", shown.getWidth() > 0 && shown.getHeight() > 0);
                    String texts = flipboard.gui.item.DetailTest.texts(shown);
                    assertTrue(item.id + " shows " + texts, texts.contains(item.resolvedUrl != null ? item.resolvedUrl : item.text));
                    seen.put(item.id, texts);
                }
            }
            if (view.getCurrentPage() == 0 || flips > 12) {
                break;
            }
            AppRunner.swipe(view, false);
        }
        for (FeedItem item : loaded) {
            assertTrue(item.id + " shown", seen.containsKey(item.id));
            int cards = 0;
            for (SectionItem card : Screens.find(view, SectionItem.class)) {
                cards += card.getItem().id.equals(item.id) ? 1 : 0;
            }
            assertEquals(item.id + " cards", 1, cards);
        }

        // a turn the reader starts and takes back leaves the first page shown
        boolean vertical = FlipboardApplication.instance.allowsLandscape();
        float length = vertical ? view.getHeight() : view.getWidth();
        long t = android.os.SystemClock.uptimeMillis();
        for (int i = 0; i <= 33; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 33 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float along = length * (0.9f - 0.02f * (i <= 16 ? i : Math.max(32 - i, 0)));
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, action, vertical ? 10 : along, vertical ? along : 10, 0));
        }
        assertTrue(AppRunner.runUntil(5000, () -> view.getActiveFlipCount() == 0));
        AppRunner.run(300);
        assertEquals(0, view.getCurrentPage());

        // on to the second audio card, fetched at the end: its play control plays it
        SectionItem audio = null;
        for (int flips = 0; audio == null && flips < 12; flips++) {
            AppRunner.swipe(view, true);
            for (SectionItem card : Screens.find(view, SectionItem.class)) {
                audio = ((View) card).isShown() && "science-audio-2".equals(card.getItem().id) ? card : audio;
            }
        }
        View play = ((View) audio).findViewById(AppIds.media_container);
        assertTrue("play control shown", Screens.shown(play));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio.getItem().audioUrl), new ShadowMediaPlayer.MediaInfo(60000, 0));
        play.performClick();
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 1);
        assertTrue(AppRunner.runUntil(20000, () -> AudioManager2.instance.isPlaying()));
        assertEquals(audio.getItem().audioUrl, AudioManager2.instance.getCurrentSong().url);

        // the section's audio action, on the page shown, can be seen and opens the player
        View[] action = new View[1];
        assertTrue(AppRunner.runUntil(2000, () -> {
            for (View button : Screens.find(view, View.class)) {
                action[0] = button.getId() == R.id.section_audio && Screens.shown(button) ? button : action[0];
            }
            return action[0] != null;
        }));
        Activity player = AppRunner.tap(action[0]);
        assertTrue(player instanceof AudioPlayerActivity);

        // the player's time and seek bar move while the track plays, and follow the next track's length
        SeekBar seek = Screens.find(player.getWindow().getDecorView(), SeekBar.class).get(0);
        TextView time = null;
        for (TextView text : Screens.find(player.getWindow().getDecorView(), TextView.class)) {
            time = text.getText().toString().matches("\\d+:\\d\\d / \\d+:\\d\\d") ? text : time;
        }
        TextView shownTime = time;
        int at = seek.getProgress();
        assertTrue(time.getText() + "", AppRunner.runUntil(5000, () -> seek.getProgress() >= at + 2 && shownTime.getText().toString().endsWith(" / 1:00")));
        for (FeedItem item : loaded) {
            if (item.audioUrl != null && !item.audioUrl.equals(audio.getItem().audioUrl)) {
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(item.audioUrl), new ShadowMediaPlayer.MediaInfo(90000, 0));
            }
        }
        for (ImageButton button : Screens.find(player.getWindow().getDecorView(), ImageButton.class)) {
            if (button.isShown() && shadowOf(button.getDrawable()).getCreatedFromResId() == android.R.drawable.ic_media_next) {
                button.performClick();
            }
        }
        assertTrue(time.getText() + "", AppRunner.runUntil(5000, () -> seek.getMax() == 90 && seek.getProgress() >= 2 && shownTime.getText().toString().endsWith(" / 1:30")));
        AppRunner.close(player);
        service.destroy();
    }

    static List<Object> itemsOnPages(SectionView view) {
        ArrayList<Object> items = new ArrayList<>();
        view.collectItems(items);
        return items;
    }
}
