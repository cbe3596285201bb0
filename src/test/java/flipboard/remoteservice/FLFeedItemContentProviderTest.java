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

import flipboard.app.AppRunner;
import flipboard.app.ServerApplication;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;

/**
 * After the reader's first run, another app queries the feed items provider for a category's text
 * items: the rows are the posts of the category's section (news in the US is topic/science in
 * externalLibraryFeeds.json) as the app stored them, each with its title and author; a query
 * that names no category gets none.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServerApplication.class)
public class FLFeedItemContentProviderTest {

    @Test
    public void queryGivesTheStoredPostsOfACategoryWithTheirAuthors() throws Exception {
        AppRunner.launchToContents();
        List<String> posts = new ArrayList<>();
        for (FeedItem item : (List<FeedItem>) FlipboardManager.instance.getUser().findSection("topic/science").getItemsLoaded()) {
            if ("post".equals(item.type)) {
                posts.add(item.title + " by " + item.authorDisplayName);
            }
        }

        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                FLFeedItemContentProvider.CONTENT_URI, null, null,
                new String[] {"news", "en", "US", "TEXT"}, null);
        List<String> rows = new ArrayList<>();
        while (cursor.moveToNext()) {
            assertEquals("TEXT", cursor.getString(cursor.getColumnIndexOrThrow("type")));
            rows.add(cursor.getString(cursor.getColumnIndexOrThrow("title")) + " by "
                    + cursor.getString(cursor.getColumnIndexOrThrow("author")));
        }
        cursor.close();
        assertTrue(rows.size() > 0);
        assertEquals(posts, rows);

        // a query that names no category gets no rows
        cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                FLFeedItemContentProvider.CONTENT_URI, null, null, null, null);
        assertEquals(0, cursor.getCount());
        cursor.close();
    }
}
