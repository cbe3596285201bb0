package flipboard.gui.item;

import static flipboard.activities.ItemMenuTest.readOnServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import flipboard.activities.DetailActivity;
import flipboard.activities.YouTubePlayerActivity;
import flipboard.app.AppIds;
import flipboard.app.AppRunner;
import flipboard.app.ServerApplication;
import flipboard.gui.Screens;
import flipboard.gui.SectionView;
import flipboard.gui.TextTarget;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;

/**
 * A phone section with every kind of item, opened from its tile: each card shows its title (a
 * status its text) and author; a tap on a card opens the item's detail of its kind (an album its
 * first photo), a tap on a YouTube video's picture its player; the items opened are read on the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServerApplication.class)
public class DetailTest {

    @Test
    public void aTapOnACardOfEachKindOpensItsDetail() throws Exception {
        Activity screen = AppRunner.openSection(AppRunner.launchToContents(), "topic/travel");
        SectionView view = Screens.find(screen.getWindow().getDecorView(), SectionView.class).get(0);
        assertTrue(AppRunner.runUntil(20000, () -> view.getPageTotal() > 2));
        Map<String, Class<?>> details = new HashMap<>();
        details.put("travel-post-1", WebDetailView.class);
        details.put("travel-status-1", WebDetailView.class);
        details.put("travel-article-1", RssDetailView.class);
        details.put("travel-magazine-1", FlipmagDetailView.class);
        details.put("travel-image-1", ImageDetailView.class);
        details.put("travel-album-1", ImageDetailView.class);
        Map<String, Class<?>> players = new HashMap<>();
        players.put("travel-youtube-1", YouTubePlayerActivity.class);

        Set<String> opened = new HashSet<>();
        for (int page = 0; page < 8 && opened.size() < details.size() + players.size(); page++) {
            for (SectionItem card : Screens.find(view, SectionItem.class)) {
                FeedItem item = card.getItem();
                if (!card.isShown() || opened.contains(item.id)) {
                    continue;
                }
                String shown = texts(card);
                assertTrue(item.id + " shows " + shown, shown.contains(item.resolvedUrl != null ? item.resolvedUrl : item.text));
                // a picture's title field is its address, which is no text to show
                assertFalse(item.id + " shows " + shown, shown.contains("/img/"));
                assertTrue(item.id + " by " + shown, shown.contains(item.getAuthorName()));
                if (details.containsKey(item.id)) {
                    Activity detail = AppRunner.tap(card);
                    assertTrue(item.id, detail instanceof DetailActivity && !detail.isFinishing());
                    assertEquals(item.id, 1, Screens.find(detail.getWindow().getDecorView(), details.get(item.id)).size());
                    opened.add(item.id);
                } else if (players.containsKey(item.id)) {
                    Activity player = AppRunner.tap(card.findViewById(AppIds.media_container));
                    assertEquals(item.id, players.get(item.id), player.getClass());
                    opened.add(item.id);
                }
            }
            AppRunner.swipe(view, true);
        }
        assertEquals(details.size() + players.size(), opened.size());

        // the details opened were queued as read and sent: the server marks them read in the feed
        String uid = FlipboardManager.instance.getUser().uid;
        for (String id : new String[]{"travel-post-1", "travel-status-1", "travel-article-1", "travel-magazine-1", "travel-image-1"}) {
            assertTrue(id + " read", AppRunner.runUntil(5000, () -> readOnServer(uid, id)));
        }
    }

    /** The texts a card shows, one a line. */
    public static String texts(View card) {
        StringBuilder shown = new StringBuilder();
        for (View view : Screens.find(card, View.class)) {
            if (view.isShown()) {
                CharSequence text = view instanceof TextTarget ? ((TextTarget) view).getText()
                        : view instanceof android.widget.TextView ? ((android.widget.TextView) view).getText() : null;
                shown.append(text == null ? "" : text).append('\n');
            }
        }
        return shown.toString();
    }
}
