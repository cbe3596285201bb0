package flipboard.remoteservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import flipboard.app.ServerApplication;
import flipboard.gui.Screens;
import flipboard.model.FeedItem;
import flipboard.service.Section;

/**
 * Another app queries the feed items provider for a category's text items; the rows are the
 * stored posts of the category's section (news in the US is topic/science in
 * externalLibraryFeeds.json), fetched from the server and saved by the app.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServerApplication.class)
public class FLFeedItemContentProviderTest {

    @Test
    public void queryGivesTheStoredItemsOfACategory() {
        Section section = Screens.fetchedSection("topic/science", "Science", "topic");
        List<String> posts = new ArrayList<>();
        for (FeedItem item : (List<FeedItem>) section.getItemsLoaded()) {
            if ("post".equals(item.type)) {
                posts.add(item.title);
            }
        }

        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                FLFeedItemContentProvider.CONTENT_URI, null, null,
                new String[] {"news", "en", "US", "TEXT"}, null);
        List<String> titles = new ArrayList<>();
        while (cursor.moveToNext()) {
            assertEquals("TEXT", cursor.getString(cursor.getColumnIndexOrThrow("type")));
            titles.add(cursor.getString(cursor.getColumnIndexOrThrow("title")));
        }
        cursor.close();
        assertTrue(titles.size() > 0);
        assertEquals(posts, titles);
    }
}
