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
import flipboard.json.ApiResponse;
import flipboard.model.ActivityCounts;
import flipboard.model.ActivityFeed;
import flipboard.model.Comment;
import flipboard.model.ConfigService;
import flipboard.model.FeedItem;
import flipboard.model.MuteFilter;
import flipboard.model.SearchResultItem;
import flipboard.model.SectionData;
import flipboard.model.UserState;
import flipboard.util.Observer;

/**
 * The app pointed at the content server stand-in: what it loads, fetches and changes there, read
 * back through the app's own requests.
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

    static ServiceCallback serviceCallback(LinkedBlockingQueue<Object> queue) {
        return new ServiceCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                queue.add(response);
            }

            @Override
            public void onError(String message) {
                queue.add("error: " + message);
            }
        };
    }

    static DataCallback dataCallback(LinkedBlockingQueue<Object> queue) {
        return new DataCallback() {
            @Override
            public void onResult(Object result) {
                queue.add(result);
            }

            @Override
            public void onError(String message) {
                queue.add("error: " + message);
            }
        };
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
    public void loadsConfigServicesAndStrings() throws InterruptedException {
        await("config.json", manager::isConfigLoaded);
        String base = ServerApplication.server.getBaseUrl();
        // config.json, with this server's address filled in by the server
        assertEquals(base + "/help", manager.getUserSettings().helpUrl);
        // services.json: a service's sign-in field
        await("services.json", () -> manager.hasService("chirper"));
        assertEquals("screen_name", manager.getConfigService("chirper").usernameKey);
        assertEquals(base + "/img/cyan-32x32.png", manager.getConfigService("chirper").iconUrl);
        // dynamicStrings.json, in the device's language
        await("dynamicStrings.json", () -> !"AppUpdateAlertTitle".equals(manager.getLocalizedString("AppUpdateAlertTitle")));
        assertEquals("Update available", manager.getLocalizedString("AppUpdateAlertTitle"));
    }

    @Test
    public void fetchesSectionItems() throws InterruptedException {
        Section section = manager.getUser().findSection("topic/science");
        List<FeedItem> items = fetchItems(section);
        FeedItem first = items.get(0);
        assertEquals("post", first.type);
        assertEquals("Tide pools hold more life than expected", first.title);
        assertEquals("Ada Fernwood", first.authorDisplayName);
        assertEquals(ServerApplication.server.getBaseUrl() + "/article/science-post-1", first.sourceURL);
        assertEquals(1765800000L, first.dateCreated);
        List<String> types = new ArrayList<>();
        for (FeedItem item : items) {
            types.add(item.type);
            assertEquals("topic/science", item.sectionId);
        }
        assertTrue(types.toString(), types.containsAll(Arrays.asList("post", "image", "album", "video", "audio", "status")));
        FeedItem album = items.get(types.indexOf("album"));
        assertEquals(3, album.albumItems.size());
        assertEquals("image", album.albumItems.get(0).type);
        // the metadata line names the section; the end-of-section line ends the fetch
        assertEquals("Science", section.getMetaTitle());
        assertTrue(items.size() < 12);
    }

    @Test
    public void loadsTheNextPageAfterTheLastItem() throws InterruptedException {
        Section section = manager.getUser().findSection("topic/music");
        List<FeedItem> first = fetchItems(section);
        // config.json's sectionLimit
        assertEquals(10, first.size());
        awaitUpdate(section, () -> section.fetchUpdatesFrom(true, null, null));
        List<FeedItem> all = section.getItemsLoaded();
        assertEquals(12, all.size());
        assertEquals(first.get(9).id, all.get(9).id);
        assertEquals("music-status-2", all.get(11).id);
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
    public void searchFindsSectionsByTitle() throws InterruptedException {
        LinkedBlockingQueue<Object> results = new LinkedBlockingQueue<>();
        manager.getSelf().search(manager.getUser(), "trav", new SearchCallback() {
            @Override
            public void onItem(SearchResultItem item) {
                results.add(item);
            }

            @Override
            public void onDone() {
                results.add("done");
            }

            @Override
            public void onError(Throwable error) {
                results.add(error);
            }
        });
        // one result a line, until the end of the answer
        Section found = new Section((SearchResultItem) next(results));
        assertEquals("topic/travel", found.getSectionId());
        assertEquals("Travel", found.getTitle());
        assertEquals("done", next(results));
    }

    @Test
    public void likeAndCommentShowInCommentaryAndFeed() throws InterruptedException {
        UserSession user = manager.getUser();
        Section section = manager.getUser().findSection("topic/travel");
        FeedItem item = fetchItems(section).get(1);
        LinkedBlockingQueue<Object> results = new LinkedBlockingQueue<>();

        manager.getSelf().like(user, true, section, item, serviceCallback(results));
        assertTrue(((ApiResponse) next(results)).getBoolean("success"));
        manager.getSelf().reply(user, section, item, "Lovely light at dawn", serviceCallback(results));
        assertTrue(((ApiResponse) next(results)).getBoolean("success"));

        manager.getSelf().fetchCommentary(user, Arrays.asList(item.id), dataCallback(results));
        ActivityCounts counts = ((ActivityFeed) next(results)).counts.get(0);
        assertEquals(item.id, counts.id);
        assertEquals(1, counts.likeCount);
        assertEquals(1, counts.commentCount);
        Comment comment = counts.comments.get(counts.comments.size() - 1);
        assertEquals("comment", comment.type);
        assertEquals("Lovely light at dawn", comment.text);

    }

    @Test
    public void createdAccountSignsInAndIsListed() throws InterruptedException {
        LinkedBlockingQueue<Object> events = new LinkedBlockingQueue<>();
        Observer observer = (source, result, hint) -> events.add(result);
        String name = "reader" + (System.nanoTime() % 100000);

        manager.createAccount(name, "secret1", name + "@example.com", "Ann Reader", null, observer);
        assertEquals(LoginResult.SUCCEEDED, next(events));
        // the name is now taken
        manager.createAccount(name, "other", null, null, null, observer);
        assertEquals(LoginResult.FAILED, next(events));

        // the server's account list for the user carries the new account
        UserSession user = manager.getUser();
        user.fetchUpdates((Runnable) null);
        await("the account", () -> manager.getUser().findAccount("flipboard") != null);
        assertEquals(name, manager.getUser().findAccount("flipboard").getScreenName());

        // signing in takes the password given at creation only
        manager.login(name, "wrong", false, observer);
        assertEquals(LoginResult.FAILED, next(events));
    }

    @Test
    public void userStateKeepsSectionsMutesAndBlocksAcrossPutAndGet() throws InterruptedException {
        // a user of its own, so the app's own syncs of the device's user don't interleave
        UserSession user = new UserSession("4242");
        LinkedBlockingQueue<Object> results = new LinkedBlockingQueue<>();
        manager.getSelf().loadUserRevision(user, 0, dataCallback(results));
        UserState current = (UserState) next(results);

        UserState changed = new UserState(current);
        changed.addEntry(new Section("topic/design", "Design", "topic", null, false).getStateEntry());
        MuteFilter rule = new MuteFilter();
        rule.authorUsername = "treed";
        changed.addMute(rule, "topic/design");
        changed.addBlockedUrl("http://h/a/9");
        // putState sends the state deflated; the answer is the state with its new revision
        manager.getSelf().loadUser(user, changed, dataCallback(results));
        assertEquals(current.getRevision() + 1, ((UserState) next(results)).getRevision());

        manager.getSelf().loadUserRevision(user, 0, dataCallback(results));
        UserState stored = (UserState) next(results);
        assertEquals(current.getRevision() + 1, stored.getRevision());
        assertEquals("Design", stored.data.sectionList.sections.get(0).title);
        MuteFilter item = new MuteFilter();
        item.authorUsername = "treed";
        assertTrue(stored.isMuted(item, "topic/design"));
        assertTrue(stored.isBlocked("http://h/a/9"));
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
