package flipboard.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import flipboard.activities.ContentDrawerPhoneActivity;
import flipboard.app.AppRunner;
import flipboard.app.ServerApplication;
import flipboard.model.DrawerItem;
import flipboard.service.FlipboardManager;

/**
 * The phone content drawer of a signed-up reader: it lists the account services the server offers;
 * the reader's account opened from it shows its first page of sections, and "load more" adds the next.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServerApplication.class)
public class ContentDrawerTest {

    @Test
    public void listsServicesAndFolderPages() throws Exception {
        FlipboardManager manager = FlipboardManager.instance;
        Screens.fetchedSection("topic/science", "Science", "topic");
        AppRunner.runUntil(20000, () -> manager.hasService("chirper"));
        String name = "drawer" + (System.nanoTime() % 100000);
        manager.createAccount(name, "secret1", name + "@example.com", "Dee Rawer", null, (source, result, hint) -> { });
        AppRunner.run(1000);
        manager.getUser().fetchUpdates((Runnable) null);
        AppRunner.runUntil(10000, () -> manager.getUser().findAccount("flipboard") != null);
        // a phone's screen is touched, not keyed: no view takes the focus (the search field would open search)
        org.robolectric.shadows.ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
        Activity drawer = AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), ContentDrawerPhoneActivity.class)
                .putExtra(ContentDrawerPhoneActivity.shouldOpenExtra, true));
        ContentDrawerView top = Screens.find(drawer.getWindow().getDecorView(), ContentDrawerView.class).get(0);
        assertTrue(AppRunner.runUntil(5000, () -> top.adapter.getCount() > 0));
        List<String> titles = titles(top.adapter);
        assertTrue(titles.toString(), titles.containsAll(List.of("Your account", "Chirper", "Snapbook")));

        int topics = titles.indexOf("Your account");
        int row = topics + top.listView.getHeaderViewsCount();
        top.listView.performItemClick(top.listView.getAdapter().getView(row, null, top.listView), row, row);
        AppRunner.runUntil(5000, () -> opened(drawer, top) != null && opened(drawer, top).adapter.getCount() > 0);
        ContentDrawerView folder = opened(drawer, top);
        // the reader's own entry, then the first page of the account's sections
        assertEquals(List.of("Dee Rawer", "Science", "Travel", "Food", "Music"), titles(folder.adapter));

        assertTrue(folder.actionButton.isShown());
        folder.actionButton.performClick();
        assertTrue(AppRunner.runUntil(5000, () -> titles(folder.adapter).contains("Design")));
        assertEquals(List.of("Dee Rawer", "Science", "Travel", "Food", "Music", "Design"), titles(folder.adapter));
    }

    /** The drawer page opened over the top one, or null. */
    static ContentDrawerView opened(Activity drawer, ContentDrawerView top) {
        for (ContentDrawerView view : Screens.find(drawer.getWindow().getDecorView(), ContentDrawerView.class)) {
            if (view != top) {
                return view;
            }
        }
        return null;
    }

    static List<String> titles(ListAdapter adapter) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            titles.add(item instanceof DrawerItem ? String.valueOf(((DrawerItem) item).getTitle()) : String.valueOf(item));
        }
        return titles;
    }
}
