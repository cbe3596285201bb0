package flipboard.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import flipboard.app.ServerApplication;
import flipboard.model.ConfigService;
import flipboard.model.FeedItem;
import flipboard.model.SectionData;
import flipboard.model.UserState;
import flipboard.util.Observer;

/**
 * The app's own requests against the content server stand-in, on the rules the screens rest on:
 * a refetch fills the server's abbreviated lines from the stored items, a search answers one
 * result a line, and an error status reaches the caller as the server's text.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServerApplication.class)
public class ContentServerRequestsTest {
    FlipboardManager manager;

    /** Runs the main looper until the condition holds, at most 10 s. */
    static void await(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The next value a callback put in the queue, running the main looper meanwhile. */
    static Object next(LinkedBlockingQueue<Object> queue) throws InterruptedException {
        await("a callback", () -> !queue.isEmpty());
        return queue.take();
    }

    @Before
    public void startApp() throws InterruptedException {
        manager = FlipboardManager.instance;
        // the first feed fetch gives the device's user its id
        await("the user's id", () -> manager.getUser() != null && manager.getUser().hasUid());
        // sections as first run adds them; the app then syncs its state with the server (which
        // keeps these for a new user), and the tests start once that is done, so that the sync's
        // own fetches don't cross theirs
        List<String> topics = Arrays.asList("Science", "Travel", "Food", "Music");
        for (String topic : topics) {
            manager.getUser().addSection(new Section("topic/" + topic.toLowerCase(), topic, "topic", null, false));
        }
        await("the synced state", () -> {
            UserState state = manager.getUser().currentState;
            List<String> synced = new ArrayList<>();
            for (SectionData section : state == null ? new ArrayList<SectionData>() : state.data.sectionList.sections) {
                synced.add(section.title);
            }
            if (!synced.containsAll(topics)) {
                return false;
            }
            for (Section section : manager.getUser().sections) {
                if (section.isInProgress()) {
                    return false;
                }
            }
            return true;
        });
    }

    /** Waits for the section's END_UPDATE after the given fetch, as its screen does. */
    private void awaitUpdate(Section section, Runnable fetch) throws InterruptedException {
        LinkedBlockingQueue<Object> events = new LinkedBlockingQueue<>();
        Observer screen = (source, event, hint) -> {
            if (event == SectionEvent.END_UPDATE || event == SectionEvent.EXCEPTION) {
                events.add(event);
            }
        };
        section.addObserver(screen);
        fetch.run();
        assertEquals(SectionEvent.END_UPDATE, next(events));
        section.removeObserver(screen);
        // the fetch is over when its request's thread has ended (the section's items are put away
        // last)
        await("the end of the fetch", () -> {
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (thread instanceof FlapRequest2 && thread.isAlive()) {
                    return false;
                }
            }
            return true;
        });
    }

    /** Fetches a section and returns its items as the app keeps them: stored, and loaded back when asked for. */
    @SuppressWarnings("unchecked")
    private List<FeedItem> fetchItems(Section section) throws InterruptedException {
        awaitUpdate(section, () -> section.fetchUpdates(true, false, null));
        return section.getItemsLoaded();
    }

    @Test
    public void refetchKeepsTheStoredCopiesOfCachedItems() throws InterruptedException {
        Section section = manager.getUser().findSection("topic/food");
        fetchItems(section);
        // the client's own mark on a stored item (the server doesn't send it), stored as the app
        // stores a changed item
        FeedItem marked = (FeedItem) section.getItemsLoaded().get(2);
        marked.isSaved = true;
        section.setDirtyToc(true);
        section.saveIfDirty();
        // the app sends the ids of the items it has; the server answers those with abbreviated
        // lines, which the app fills from its copies
        awaitUpdate(section, () -> section.fetchUpdates(true, false, null));
        FeedItem again = (FeedItem) section.getItemsLoaded().get(2);
        assertEquals(marked.id, again.id);
        assertEquals(marked.title, again.title);
        assertTrue(again.isSaved);
    }

    @Test
    public void errorStatusReachesCallbackAsServerText() throws InterruptedException {
        // a content-guide page the server doesn't have: 404 with its text, which the request
        // hands on as an ApiException
        ConfigService folder = new ConfigService();
        folder.id = "no-such-folder";
        LinkedBlockingQueue<Object> results = new LinkedBlockingQueue<>();
        manager.getSelf().fetchPage(manager.getUser(), folder, "Nothing", new ItemListener() {
            @Override
            public void onResult(Object result) {
                results.add(result);
            }

            @Override
            public void onError(String message) {
                results.add("error: " + message);
            }
        });
        assertEquals("error: not found: /no-such-folder", next(results));
    }
}
