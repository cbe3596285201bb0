/*
 * LayoutParser reads JSON, as a string or as bytes, into the app's models and into generic
 * ApiResponse maps. The tests read several responses from one string in turn, and check that the
 * result's model type follows what the result holds. They also check that feed items written by
 * Serializer read back field for field, that values of the wrong JSON kind are converted or
 * skipped instead of failing, and that malformed or truncated input throws an IOException.
 */
package flipboard.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import flipboard.model.AccountData;
import flipboard.model.AccountPayload;
import flipboard.model.FeedItem;
import flipboard.model.FlapResponse;
import flipboard.model.UserInfo;

/**
 * A plain Application is configured, so the tests run on Robolectric without starting the app's
 * own application class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LayoutParserTest {

    @Test
    public void readsAccountAndStatusResponses() throws IOException {
        // The four responses are consumed in order: three by nextObject and the fourth by
        // readResponse, after which the input is exhausted.
        LayoutParser parser = new LayoutParser(
                "{\"success\":true,\"result\":{\"id\":1000,\"serviceName\":\"flipboard\",\"userId\":\"1000\"}}\n"
                + "{\"success\":true,\"result\":{\"uid\":1000,\"services\":[{\"service\":\"chirper\",\"screenName\":\"ann\"}]}}\n"
                + "{\"success\":false,\"errorcode\":1102,\"errormessage\":\"That username is already taken\"}\n"
                + "{\"success\":true,\"result\":\"http://h/s/1\",\"meta\":{\"url\":\"http://h/long\"}}\n");
        // an account signed in with, or the user's accounts when the result lists services
        AccountPayload payload = (AccountPayload) parser.nextObject().result;
        // The JSON number 1000 is read into a long field, hence the 1000L.
        assertEquals(1000L, payload.id);
        assertEquals("flipboard", payload.serviceName);
        UserInfo info = (UserInfo) parser.nextObject().result;
        // Each entry of the services array becomes an AccountData, with its screenName filled from
        // the same key.
        AccountData chirper = info.services.get(0);
        assertEquals("ann", chirper.screenName);
        // the server's lower-case keys fill errorCode and errorMessage
        FlapResponse failed = parser.nextObject();
        assertEquals(1102, failed.errorCode);
        assertEquals("That username is already taken", failed.errorMessage);

        // readResponse returns an untyped map, and getString accepts a dotted path, so "meta.url"
        // reaches into the nested meta object.
        ApiResponse status = parser.readResponse();
        assertTrue(status.getBoolean("success"));
        assertEquals("http://h/long", status.getString("meta.url"));
        // At the end of the input readResponse returns null instead of throwing.
        assertNull(parser.readResponse());
    }

    @Test
    public void storedItemsReadBackAsTheyWereWritten() throws IOException {
        // The title mixes accented letters, a surrogate pair, quotes and a newline, so the round
        // trip covers escaping and multi-byte characters.
        FeedItem album = new FeedItem();
        album.type = "album";
        album.id = "a-1";
        album.title = "Frost \u00e9t\u00e9 \ud83c\udf0a \"quoted\"\n";
        album.dateCreated = 4102444800L;
        album.liked = true;
        album.aspectHint = 1.5f;
        album.timestamp = 99; // transient: not stored
        album.commerce = new ApiResponse();
        album.commerce.put("price", 2.5);
        album.children = new ArrayList<>();
        for (String id : Arrays.asList("a-1-1", "a-1-2")) {
            FeedItem child = new FeedItem();
            child.type = "image";
            child.id = id;
            child.width = 400;
            child.parentItem = album; // a loop back to the album is stored as nothing
            album.children.add(child);
        }
        FeedItem post = new FeedItem();
        post.type = "post";
        post.id = "p-1";

        // as UserSession stores a section's items and LoadSectionItemsTask reads them back
        byte[] blob = Serializer.serialize(Arrays.asList(album, post));
        // readFeedItems reads the bytes that Serializer.serialize wrote, keeping the list's order.
        List<FeedItem> items = new LayoutParser(blob).readFeedItems();

        assertEquals(2, items.size());
        FeedItem read = items.get(0);
        assertEquals(album.title, read.title);
        assertEquals(4102444800L, read.dateCreated);
        assertTrue(read.liked);
        assertEquals(1.5f, read.aspectHint, 0f);
        // 0 is the field's default, which shows the 99 never reached the bytes.
        assertEquals(0, read.timestamp);
        // A number inside the untyped commerce map reads back as a Double.
        assertEquals(2.5, (Double) read.commerce.get("price"), 0);
        assertEquals("a-1-2", read.children.get(1).id);
        assertEquals(400, read.children.get(1).width);
        // The child's link back to the album reads back as null, so the loop is not rebuilt.
        assertNull(read.children.get(1).parentItem);
        assertEquals("post", items.get(1).type);
    }

    @Test
    public void valuesOfTheWrongKindAreSkipped() throws IOException {
        // Every field holds a value of the wrong kind: a numeric string still fills the int width,
        // while "tall" leaves height at 0. The number 1 sets the boolean, a string for the list
        // leaves albumItems null, an object for title keeps its raw JSON text, and an unknown key
        // is ignored.
        FeedItem item = new LayoutParser("{\"id\":7,\"width\":\"640\",\"height\":\"tall\",\"liked\":1,"
                + "\"albumItems\":\"none\",\"title\":{\"text\":\"t\"},\"dateCreated\":1.7658E9,\"noSuchField\":[1],\"type\":null}")
                .readItem();
        assertEquals("7", item.id);
        assertEquals(640, item.width);
        assertEquals(0, item.height);
        assertTrue(item.liked);
        assertNull(item.albumItems);
        assertEquals("{\"text\":\"t\"}", item.title);
        // 1.7658E9 is 1.7658 × 10^9 = 1 765 800 000, taken as a double and stored in the long
        // field.
        assertEquals(1765800000L, item.dateCreated);
        assertNull(item.type);

        List<?> numbers = new LayoutParser("[5, 5000000000, -1.5e2, \"x\\u0041\"]").readList();
        assertEquals(Arrays.asList(5, 5000000000L, -150.0, "xA"), numbers);
    }

    @Test
    public void brokenJsonFails() throws IOException {
        // The inputs are broken in turn by an unclosed object, a missing colon, a missing comma
        // between array elements, a misspelled literal and an unquoted key.
        for (String text : new String[] {"{\"id\":\"a\"", "{\"id\" \"a\"}", "[1 2]", "{\"a\":tru}", "{id:1}"}) {
            try {
                new LayoutParser(text).readItem();
                fail("read broken JSON: " + text);
            } catch (IOException expected) {
                // the reader reports it
            }
        }
        try {
            // Input that ends inside a string throws EOFException, a subclass of IOException, so
            // callers can tell truncated input from the malformed cases above.
            new LayoutParser("{\"title\":\"cut").readItem();
            fail("read a cut string");
        } catch (EOFException expected) {
            // more may come
        }
        try {
            // readResponse requires an object at the top level, so an array is refused with a
            // message that starts "expected a JSON object".
            new LayoutParser("[1]").readResponse();
            fail("an array is no response");
        } catch (IOException expected) {
            assertTrue(expected.getMessage().startsWith("expected a JSON object"));
        }
    }
}
