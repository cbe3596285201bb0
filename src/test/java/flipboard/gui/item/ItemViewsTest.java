package flipboard.gui.item;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import flipboard.activities.DetailTabletActivity;
import flipboard.app.AppRunner;
import flipboard.app.ServerApplication;
import flipboard.gui.Screens;
import flipboard.gui.flip.FlipContainer;

/**
 * The item details on a tablet (an extra-large screen): a tap on a post's tile in a section
 * opens its detail, and swiping on pages to the section's next items in their own detail views
 * (the album's photos one by one), and back. The items opened are read on the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServerApplication.class, qualifiers = "xlarge-land")
public class ItemViewsTest {

    @Test
    public void theTabletDetailPagesToTheNextItems() throws Exception {
        android.app.Activity section = AppRunner.openSection(AppRunner.launchToContents(), "topic/travel");
        FlipContainer pages = Screens.find(section.getWindow().getDecorView(), FlipContainer.class).get(0);
        assertTrue(AppRunner.runUntil(20000, () -> pages.getPageTotal() > 2));
        PostItemTablet tile = Screens.find(section.getWindow().getDecorView(), PostItemTablet.class).get(0);
        assertEquals("travel-post-1", tile.getItem().id);

        DetailTabletActivity detail = (DetailTabletActivity) AppRunner.tap(tile);
        FlipContainer pager = Screens.find(detail.getWindow().getDecorView(), FlipContainer.class).get(0);
        // a moment on the first page: the neighbouring items are loaded on its sides
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        List<String> shown = new ArrayList<>();
        shown.add(itemOn(pager));
        for (int i = 0; i < 3; i++) {
            AppRunner.swipe(pager, true);
            shown.add(itemOn(pager));
        }
        assertEquals("[travel-post-1, travel-image-1, travel-album-1-1, travel-album-1-2]", shown.toString());
        List<ImageDetailTabletView> photo = Screens.find(pager.getPageView(pager.getCurrentPage()), ImageDetailTabletView.class);
        assertTrue(photo.size() == 1);
        // the photo's caption under it (its title field is its address)
        String caption = DetailTest.texts(photo.get(0));
        assertTrue(caption, caption.contains("Walking the old canal path, picture 2") && !caption.contains("/img/"));

        AppRunner.swipe(pager, false);
        assertEquals("travel-album-1-1", itemOn(pager));

        // the two items opened are queued as read and sent: the server marks them read in the feed
        String uid = flipboard.service.FlipboardManager.instance.getUser().uid;
        for (String id : new String[] {"travel-post-1", "travel-image-1"}) {
            assertTrue(id + " read", AppRunner.runUntil(5000, () -> flipboard.activities.ItemMenuTest.readOnServer(uid, id)));
        }
    }

    static String itemOn(FlipContainer pager) {
        View page = pager.getPageView(pager.getCurrentPage());
        return page instanceof ItemProvider ? ((ItemProvider) page).getFeedItem().id : String.valueOf(page);
    }
}
