package flipboard.gui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import flipboard.activities.LaunchActivity;
import flipboard.activities.SectionActivity;
import flipboard.activities.TOCActivity;
import flipboard.app.AppRunner;
import flipboard.app.ServerApplication;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A section on a phone: its pages show the section's items from the server; it flips to the next
 * page and back, and near the last page the next page of items is loaded and laid out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServerApplication.class)
public class SectionViewTest {

    @Test
    public void flipsForwardAndBackAndLoadsMoreAtTheEnd() throws Exception {
        FlipboardManager manager = FlipboardManager.instance;
        manager.prefs.edit().putBoolean("do_first_launch", false).commit();
        Section science = manager.getUser().addSection(new Section("topic/science", "Science", "topic", null, false));
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), LaunchActivity.class.getName());
        assertTrue(AppRunner.follow(launch, TOCActivity.class, 4) instanceof TOCActivity);

        SectionActivity activity = (SectionActivity) AppRunner.start(science.createIntent(RuntimeEnvironment.getApplication(), "toc"));
        SectionView view = (SectionView) find(activity.getWindow().getDecorView(), SectionView.class);
        assertTrue("pages of the section's items", AppRunner.runUntil(20000, () -> view.getPageTotal() > 2));
        List<String> firstPage = titlesOn((View) view.pageViews.get(0));
        assertTrue(firstPage.toString(), firstPage.contains(science.getItems().get(0).title));

        view.flipNext();
        assertTrue("flipped to page 2", settles(view, 1));
        view.flipPrevious();
        assertTrue("flipped back to page 1", settles(view, 0));

        // the pages are near their end (8 pages ahead at most): the items after the first fetch's
        // limit are asked for and laid out on pages
        int firstFetch = manager.getUserSettings().sectionLimit;
        assertTrue("more items fetched", AppRunner.runUntil(20000, () -> science.getItems().size() > firstFetch));
        // reading on lays them out on pages
        view.flipNext();
        assertTrue("flipped to page 2 again", settles(view, 1));
        boolean more = AppRunner.runUntil(10000, () -> itemsOnPages(view).size() > firstFetch);
        assertTrue("more items at the end: " + science.getItems().size() + " items, " + itemsOnPages(view).size() + " on pages", more);
    }

    static List<Object> itemsOnPages(SectionView view) {
        ArrayList<Object> items = new ArrayList<>();
        view.collectItems(items);
        return items;
    }

    /**
     * Whether the turn ends on the page. The renderer moves the sheets a frame at a time on the
     * main looper (posts 16 ms apart), so the looper's clock is moved on while waiting.
     */
    static boolean settles(SectionView view, int page) {
        return AppRunner.runUntil(5000, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return view.getCurrentPage() == page && view.getActiveFlipCount() == 0;
        });
    }

    static View find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts a page shows. */
    static List<String> titlesOn(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof android.widget.TextView) {
                texts.add(((android.widget.TextView) view).getText().toString());
            } else if (view instanceof TextTarget && ((TextTarget) view).getText() != null) {
                texts.add(((TextTarget) view).getText().toString());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    texts.addAll(titlesOn(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return texts;
    }
}
