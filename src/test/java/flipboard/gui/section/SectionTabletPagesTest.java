package flipboard.gui.section;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import flipboard.activities.LaunchActivity;
import flipboard.activities.SectionTabletActivity;
import flipboard.activities.TOCActivity;
import flipboard.app.AppRunner;
import flipboard.app.FlipboardApplication;
import flipboard.app.ServerApplication;
import flipboard.gui.flip.FlipContainer;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A section on a tablet (pref application_mode 1): its items are grouped into pages by the section
 * layouts of section_layouts.json, one flip page a group, and the pages flip.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServerApplication.class, qualifiers = "xlarge-land")
public class SectionTabletPagesTest {

    @BeforeClass
    public static void tablet() {
        System.setProperty("application_mode", "1");
    }

    @AfterClass
    public static void phone() {
        System.clearProperty("application_mode");
    }

    @Test
    public void groupsItemsIntoLayoutPagesAndFlips() throws Exception {
        assertTrue(FlipboardApplication.instance.isTablet());
        FlipboardManager manager = FlipboardManager.instance;
        manager.prefs.edit().putBoolean("do_first_launch", false).commit();
        Section science = manager.getUser().addSection(new Section("topic/science", "Science", "topic", null, false));
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), LaunchActivity.class.getName());
        assertTrue(AppRunner.follow(launch, TOCActivity.class, 4) instanceof TOCActivity);

        SectionTabletActivity activity = (SectionTabletActivity) AppRunner.start(science.createIntent(RuntimeEnvironment.getApplication(), "toc"));
        SectionFragment fragment = (SectionFragment) activity.getSupportFragmentManager().findFragmentByTag("section");
        assertTrue("pages of grouped items", AppRunner.runUntil(20000, () -> fragment.groups.size() > 2
                && fragment.getFlipView() != null && fragment.getFlipView().getPageTotal() >= fragment.groups.size()));

        // each page is one of the section layouts, its tiles filled with items of the section, none twice
        List<String> layoutIds = new ArrayList<>();
        for (Object template : FlipboardApplication.instance.sectionLayouts) {
            layoutIds.add(((flipboard.model.AlbumTemplate) template).id);
        }
        Set<String> shown = new HashSet<>();
        for (Object o : fragment.groups) {
            Group group = (Group) o;
            assertTrue(group.template.id, layoutIds.contains(group.template.id));
            assertTrue(group.toString(), !group.items.isEmpty() && group.items.size() <= group.template.getTiles(false).size());
            for (FeedItem item : group.items) {
                assertTrue(item.id, science.getItems().contains(item));
                assertTrue("twice: " + item.id, shown.add(item.id));
            }
        }

        FlipContainer flipView = fragment.getFlipView();
        flipView.flipNext();
        assertTrue("flipped to page 2", settles(flipView, 1));
        flipView.flipPrevious();
        assertTrue("flipped back to page 1", settles(flipView, 0));
    }

    /** The renderer moves the sheets a frame at a time on the main looper: its clock is moved on while waiting. */
    static boolean settles(FlipContainer view, int page) {
        return AppRunner.runUntil(5000, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return view.getCurrentPage() == page && view.getActiveFlipCount() == 0;
        });
    }
}
