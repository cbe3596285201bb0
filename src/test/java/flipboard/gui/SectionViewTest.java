package flipboard.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import flipboard.app.AppRunner;
import flipboard.app.ServerApplication;
import flipboard.service.FlipboardManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A section on a phone, opened from its tile in the contents: the reader swipes on to the end of
 * its pages, where the next page of items is fetched and laid out on new pages, then swipes back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServerApplication.class)
public class SectionViewTest {

    @Test
    public void flipsToTheEndLoadsTheNextPageAndFlipsBack() throws Exception {
        Activity screen = AppRunner.openSection(AppRunner.launchToContents(), "topic/travel");
        SectionView view = Screens.find(screen.getWindow().getDecorView(), SectionView.class).get(0);
        assertTrue("pages of the section's items", AppRunner.runUntil(20000, () -> view.getPageTotal() > 2));
        int firstFetch = FlipboardManager.instance.getUserSettings().sectionLimit;

        // the reader flips on to the last page; near the end the next page of items is fetched
        for (int i = 0; i < 12 && view.getCurrentPage() < view.getPageTotal() - 1; i++) {
            AppRunner.swipe(view, true);
            AppRunner.runUntil(3000, () -> itemsOnPages(view).size() > firstFetch);
        }
        assertTrue("the next page of items on pages: " + itemsOnPages(view).size(), itemsOnPages(view).size() > firstFetch);

        int page = view.getCurrentPage();
        assertEquals("on the last page", view.getPageTotal() - 1, page);
        AppRunner.swipe(view, false);
        assertEquals(page - 1, view.getCurrentPage());
    }

    static List<Object> itemsOnPages(SectionView view) {
        ArrayList<Object> items = new ArrayList<>();
        view.collectItems(items);
        return items;
    }
}
