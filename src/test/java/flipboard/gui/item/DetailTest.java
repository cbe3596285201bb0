package flipboard.gui.item;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import flipboard.activities.DetailActivity;
import flipboard.app.AppIds;
import flipboard.app.AppRunner;
import flipboard.app.ServerApplication;
import flipboard.gui.FLImageView;
import flipboard.gui.Screens;
import flipboard.model.FeedItem;
import flipboard.service.Section;

/**
 * An item opened as the section screen opens it (its section and item in the intent): a post
 * shows its article page, a status its detail with the copy-link action, an image the picture.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServerApplication.class)
public class DetailTest {

    static Activity open(Section section, String itemId) throws Exception {
        FeedItem item = section.findItem(itemId);
        Activity detail = AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class)
                .putExtra("sid", section.getSectionIdAlias()).putExtra("extra_current_item", item.getBoxedId()));
        AppRunner.run(300);
        assertFalse(itemId, detail.isFinishing());
        return detail;
    }

    @Test
    public void webStatusAndImageDetailsOpen() throws Exception {
        Section section = Screens.fetchedSection("topic/science", "Science", "topic");

        Activity web = open(section, "science-post-1");
        WebView page = (WebView) web.findViewById(AppIds.web_view);
        assertEquals(ServerApplication.server.getBaseUrl() + "/article/science-post-1", shadowOf(page).getLastLoadedUrl());

        Activity status = open(section, "science-status-1");
        assertTrue(Screens.find(status.getWindow().getDecorView(), WebDetailView.class).size() == 1);
        assertTrue(((DetailActivity) status).getFLActionBar().getMenu().getItemById(3).createActionView().isShown());

        Activity image = open(section, "science-image-1");
        ImageDetailView view = Screens.find(image.getWindow().getDecorView(), ImageDetailView.class).get(0);
        FLImageView picture = Screens.find(view, FLImageView.class).get(0);
        assertTrue(picture.isShown() && picture.getWidth() > 0);
    }
}
