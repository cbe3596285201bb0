package flipboard.remoteservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import flipboard.app.ServerApplication;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.SectionEvent;

/**
 * Another app queries the feed items provider for a category's text items; the rows come from the
 * stored items of the category's section (news in the US -> topic/science in
 * externalLibraryFeeds.json), fetched from the server and saved by the app.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServerApplication.class)
public class FLFeedItemContentProviderTest {

    @Test
    public void queryGivesTheStoredItemsOfACategory() {
        Section section = FlipboardManager.instance.getUser().addSection(new Section("topic/science", "Science", "topic", null, false));
        List<Object> events = new ArrayList<>();
        section.addObserver((s, event, arg) -> events.add(event));
        section.refresh(false);
        long end = System.currentTimeMillis() + 20000;
        while (!events.contains(SectionEvent.END_UPDATE) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        List<String> audioTitles = new ArrayList<>();
        for (FeedItem item : (List<FeedItem>) section.getItemsLoaded()) {
            if ("post".equals(item.type)) {
                audioTitles.add(item.title);
            }
        }

        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                Uri.parse("content://flipboard.remoteservice.feeds/feeditems"), null, null,
                new String[] {"news", "en", "US", "TEXT"}, null);
        List<String> titles = new ArrayList<>();
        while (cursor.moveToNext()) {
            assertEquals("TEXT", cursor.getString(cursor.getColumnIndexOrThrow("type")));
            titles.add(cursor.getString(cursor.getColumnIndexOrThrow("title")));
        }
        assertTrue(titles.size() > 0);
        assertEquals(audioTitles, titles);
    }
}
