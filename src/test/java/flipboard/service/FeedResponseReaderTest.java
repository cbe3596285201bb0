/*
 * Each test hands a reader a fixed server body and pulls models from it one readNext at a time,
 * checking the fields the parse fills in. ItemResponseReader reads one JSON object per
 * newline-ended line as a FeedItem and gives null once the body runs out, but throws on an
 * unterminated last line. SectionPagesReader reads a single user-state object, newline or not, and
 * its mute and block lists are then queried through UserState.
 */
package flipboard.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import flipboard.model.FeedItem;
import flipboard.model.MuteFilter;
import flipboard.model.SectionData;
import flipboard.model.UserState;

/**
 * Server responses read into the models a screen shows, through the readers the requests use.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FeedResponseReaderTest {

    /**
     * Ends the last line with a newline too, because the feed reader fails without one (see the
     * EOF test). For example, body("a", "b") yields the UTF-8 bytes of "a\nb\n".
     */
    static InputStream body(String... lines) {
        return new ByteArrayInputStream((String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void readsAFeedResponseIntoItems() throws IOException {
        // The lines are read in order, so the asserts below follow the body's order. Of the seven
        // lines, the empty {} yields nothing, so six items come back and then null.
        ItemResponseReader reader = new ItemResponseReader(null, body(
                "{\"type\":\"userMetadata\",\"metadata\":{\"counter\":{\"value\":\"7\"},\"accountKey\":\"flipboard\",\"accountValue\":\"1000\"}}",
                "{\"type\":\"metadata\",\"sectionId\":\"topic/science\",\"complete\":false,\"title\":\"Science\",\"pageKey\":\"p2\"}",
                "{\"type\":\"post\",\"sectionId\":\"topic/science\",\"id\":\"s-1\",\"itemId\":\"s-1i\",\"title\":\"Tide pools\","
                        + "\"text\":\"Life in \\u00e9tangs \\ud83c\\udf0a\",\"sourceURL\":\"http://h/a/1\",\"authorDisplayName\":\"Ada Fernwood\","
                        + "\"imageUrl\":\"http://h/i.png\",\"width\":640,\"height\":400,\"dateCreated\":1765800000,\"pageKey\":\"p1\",\"liked\":true,\"likeCount\":3}",
                // a line of two bytes is no value and is passed over
                "{}",
                "{\"type\":\"album\",\"sectionId\":\"topic/science\",\"id\":\"s-2\",\"title\":\"Frost\",\"dateCreated\":4102444800,"
                        + "\"albumItems\":[{\"type\":\"image\",\"id\":\"s-2-1\",\"width\":400,\"height\":300},{\"type\":\"image\",\"id\":\"s-2-2\"}]}",
                "{\"sectionId\":\"topic/science\",\"itemId\":\"s-3i\"}",
                "{\"type\":\"metadata\",\"sectionId\":\"topic/science\",\"complete\":true,\"pageKey\":\"p2\",\"strategy\":\"latest\"}"));

        // The counter value stays the string "7", as the JSON gives it.
        FeedItem user = (FeedItem) reader.readNext();
        assertEquals("userMetadata", user.type);
        assertEquals("7", user.metadata.counter.value);
        assertEquals("1000", user.metadata.accountValue);

        FeedItem meta = (FeedItem) reader.readNext();
        // complete is false on this metadata line and true on the closing one, so the two are told
        // apart by that field.
        assertTrue(meta.type.contains("meta"));
        assertFalse(meta.complete);
        assertEquals("Science", meta.title);

        FeedItem post = (FeedItem) reader.readNext();
        assertEquals("post", post.type);
        assertEquals("Tide pools", post.getTitle());
        assertEquals("Life in \u00e9tangs \ud83c\udf0a", post.text);
        assertEquals("Ada Fernwood", post.authorDisplayName);
        assertEquals("http://h/a/1", post.sourceURL);
        assertEquals("p1", post.getPageKey());
        assertTrue(post.isLiked());
        assertEquals(3, post.likeCount);

        FeedItem album = (FeedItem) reader.readNext();
        // 4102444800 is larger than Integer.MAX_VALUE (2147483647), so this passes only if
        // dateCreated is read as a long without overflow.
        assertEquals(4102444800L, album.dateCreated);
        // albumItems parse as an ordered list, and the second entry is read even without width or
        // height.
        assertEquals(Arrays.asList("s-2-1", "s-2-2"), Arrays.asList(album.albumItems.get(0).id, album.albumItems.get(1).id));
        assertEquals(400, album.albumItems.get(0).width);

        // an abbreviated (cached) item has no type, only its item id
        FeedItem abbreviated = (FeedItem) reader.readNext();
        assertNull(abbreviated.type);
        assertEquals("s-3i", abbreviated.itemId);

        FeedItem end = (FeedItem) reader.readNext();
        assertTrue(end.complete);
        assertEquals("latest", end.strategy);
        // After the last newline-ended line is used, readNext returns null rather than throwing.
        assertNull(reader.readNext());
    }

    @Test
    public void feedResponseMustEndItsLastLine() throws IOException {
        // The second line lacks the trailing newline that body() always adds.
        ItemResponseReader reader = new ItemResponseReader(null, new ByteArrayInputStream(
                "{\"type\":\"post\",\"id\":\"a\"}\n{\"type\":\"metadata\",\"complete\":true}".getBytes(StandardCharsets.UTF_8)));
        // The first, newline-ended line still parses before the failure.
        assertEquals("a", ((FeedItem) reader.readNext()).id);
        try {
            reader.readNext();
            fail("a feed line without its newline was cut off");
        } catch (IOException expected) {
            assertTrue(expected.getMessage().startsWith("Unexpected EOF"));
        }
    }

    @Test
    public void readsAUserStateWithSectionsMutesAndBlocks() throws IOException {
        // getState/putState answer without a final newline is read too (the reader is lenient)
        InputStream in = new ByteArrayInputStream(("{\"revision\":4,\"data\":{\"partial\":false,\"settings\":{\"lang\":\"en\"},"
                + "\"sectionList\":{\"sections\":[{\"remoteId\":\"topic/science\",\"title\":\"Science\",\"service\":\"topic\",\"image\":\"http://h/s.png\"},"
                + "{\"remoteId\":\"chirper\",\"title\":\"Chirper\",\"service\":\"chirper\",\"isPrivate\":true}]},"
                + "\"mutes\":[{\"authorUsername\":\"treed\",\"sectionId\":\"topic/science\"},{\"sourceDomain\":\"spam.example\"}],"
                + "\"blockedUrls\":[\"http://h/a/9\"]},"
                + "\"sectionState\":{\"meta\":{\"values\":{\"_tocSectionPages\":[[\"topic/science\"],[\"chirper\"]]}}}}").getBytes(StandardCharsets.UTF_8));
        // One readNext returns the whole object, cast to UserState.
        UserState state = (UserState) new SectionPagesReader(null, in).readNext();

        assertEquals(4, state.getRevision());
        assertEquals(2, state.data.sectionList.sections.size());
        SectionData science = state.data.sectionList.sections.get(0);
        assertEquals("topic/science", science.remoteId);
        assertEquals("Science", science.title);
        assertEquals("http://h/s.png", science.image);
        assertTrue(state.data.sectionList.sections.get(1).isPrivate);
        assertEquals("en", state.data.settings.getString("lang"));
        // the table-of-contents pages become the section state's items
        assertEquals(Arrays.asList(Arrays.asList("topic/science"), Arrays.asList("chirper")), state.sectionState.items);

        // mute rules as UserSession.shouldHideItem matches them: by author in one section, by
        // source everywhere
        MuteFilter byAuthor = new MuteFilter();
        // This author matches the author rule, which is tied to topic/science. Its domain
        // news.example matches no source rule, so the section decides the outcome.
        byAuthor.authorUsername = "treed";
        byAuthor.sourceDomain = "news.example";
        assertTrue(state.isMuted(byAuthor, "topic/science"));
        // In another section, the same filter is no longer caught by the author rule.
        assertFalse(state.isMuted(byAuthor, "topic/travel"));
        MuteFilter bySource = new MuteFilter();
        bySource.authorUsername = "someone";
        bySource.sourceDomain = "spam.example";
        // The source rule has no sectionId, so it matches in topic/travel too, whatever the
        // author.
        assertTrue(state.isMuted(bySource, "topic/travel"));
        // Only the exact URL listed in blockedUrls counts as blocked.
        assertTrue(state.isBlocked("http://h/a/9"));
        assertFalse(state.isBlocked("http://h/a/1"));
    }
}
