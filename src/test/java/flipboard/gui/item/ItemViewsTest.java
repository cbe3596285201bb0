package flipboard.gui.item;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import flipboard.app.AppIds;
import flipboard.app.AppRunner;
import flipboard.app.ServerApplication;
import flipboard.gui.FLImageView;
import flipboard.gui.Screens;
import flipboard.gui.TextTarget;
import flipboard.model.FeedItem;
import flipboard.service.Section;

/**
 * A section fetched from the server, flipped through on a phone: each item type has its card, with
 * the item's title (a status its text), its author and, where it has one, its image loaded.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServerApplication.class)
public class ItemViewsTest {

    @Test
    public void eachTypeShowsInItsCard() throws Exception {
        Section section = Screens.fetchedSection("topic/science", "Science", "topic");
        Activity screen = AppRunner.start(section.createIntent(RuntimeEnvironment.getApplication(), null));
        AppRunner.run(500);

        Map<String, SectionItem> cards = new HashMap<>();
        for (SectionItem card : Screens.find(screen.getWindow().getDecorView(), SectionItem.class)) {
            cards.putIfAbsent(card.getItem().type, card);
        }
        Map<String, Class<?>> views = Map.of("post", PostItemView.class, "image", ImageItemView.class, "album", AlbumItemView.class,
                "video", VideoItemView.class, "audio", AudioItemView.class, "status", StatusItemView.class);
        for (Map.Entry<String, Class<?>> type : views.entrySet()) {
            SectionItem card = cards.get(type.getKey());
            assertNotNull(type.getKey() + " in " + cards.keySet(), card);
            assertEquals(type.getValue(), card.getClass());
            FeedItem item = card.getItem();
            // a status shows its text; a video is captioned with its title field (getTitle gives its URL)
            String title = "status".equals(item.type) ? item.text : "video".equals(item.type) ? item.title : item.getTitle();
            assertTrue(type.getKey() + " shows " + title, texts(card).contains(title));
            assertTrue(type.getKey() + " by " + item.getAuthorName() + " in " + texts(card), texts(card).contains(item.getAuthorName()));
        }
        // the post's image view is laid out on the card
        View image = cards.get("post").findViewById(AppIds.image);
        assertTrue(image instanceof FLImageView && image.isShown() && image.getHeight() > 0);
    }

    /** The texts the card shows, one a line. */
    static String texts(View card) {
        StringBuilder shown = new StringBuilder();
        for (View view : Screens.find(card, View.class)) {
            if (view.getVisibility() == View.VISIBLE) {
                CharSequence text = view instanceof TextTarget ? ((TextTarget) view).getText()
                        : view instanceof android.widget.TextView ? ((android.widget.TextView) view).getText() : null;
                shown.append(text == null ? "" : text).append('\n');
            }
        }
        return shown.toString();
    }
}
