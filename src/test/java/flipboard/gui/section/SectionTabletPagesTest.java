/*
 * Opens Travel on an extra-large landscape configuration and waits until the section fragment has
 * grouped its items and has at least as many pages as groups. It then sorts every grouped item
 * into a kind, checks the scrubber labels against string resources, and checks the first post
 * tile's fields.
 */
package flipboard.gui.section;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import flipboard.activities.SectionTabletActivity;
import flipboard.app.AppIds;
import flipboard.app.AppRunner;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.app.ServerApplication;
import flipboard.gui.FLLabelTextView;
import flipboard.gui.Screens;
import flipboard.gui.item.PostItemTablet;
import flipboard.model.FeedItem;
import flipboard.util.TextUtil;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A tablet section (an extra-large screen) with every kind of item, opened from its tile: its
 * items are grouped into pages of the section layouts, every kind among them; the scrubber under the
 * pages has its first and last page labels; a post's tile shows its title as text and its date
 * (dateCreated, in seconds).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServerApplication.class, qualifiers = "xlarge-land")
public class SectionTabletPagesTest {

    @Test
    public void aSectionOfEveryKindBuildsItsPages() throws Exception {
        assertTrue(FlipboardApplication.instance.isTablet());
        SectionTabletActivity screen = (SectionTabletActivity) AppRunner.openSection(AppRunner.launchToContents(), "topic/travel");
        SectionFragment fragment = (SectionFragment) screen.getSupportFragmentManager().findFragmentByTag("section");
        assertTrue("pages of grouped items", AppRunner.runUntil(20000, () -> fragment.getFlipView() != null
                && fragment.groups.size() > 2 && fragment.getFlipView().getPageTotal() >= fragment.groups.size()));

        Set<String> kinds = new HashSet<>();
        for (Object group : fragment.groups) {
            for (FeedItem item : ((Group) group).items) {
                // The tests run in order, so an item with a magazine counts as "magazine" even if
                // it also has rss content. Only items matching none of the tests fall back to
                // their type.
                kinds.add(item.magazine != null ? "magazine" : item.rssContent != null ? "article" : item.embedCode != null ? "embed"
                        : "youtube".equals(item.service) ? "youtube" : item.type);
            }
        }
        // A TreeSet sorts the kinds, so the expected string does not depend on HashSet order.
        assertEquals("[album, article, audio, embed, image, magazine, post, status, video, youtube]", new java.util.TreeSet<>(kinds).toString());

        View scrubber = fragment.scrubber;
        assertTrue(scrubber.isShown());
        assertEquals(screen.getString(R.string.scrubber_first_page), text(scrubber, AppIds.scrubber_elapsed_label));
        assertEquals(screen.getString(R.string.scrubber_last_page), text(scrubber, AppIds.scrubber_duration_label));

        PostItemTablet tile = Screens.find(screen.getWindow().getDecorView(), PostItemTablet.class).get(0);
        FeedItem post = tile.getItem();
        // The title is checked through the content description, not through drawn text.
        assertEquals(post.title, tile.findViewById(AppIds.title).getContentDescription());
        // dateCreated is in seconds, so it is scaled to milliseconds before formatting; for
        // example, 90 becomes 90000.
        assertEquals(TextUtil.formatTime(screen, post.dateCreated * 1000L).toString(), text(tile, AppIds.meta));
    }

    /**
     * The cast requires an FLLabelTextView under that id.
     */
    static String text(View parent, int id) {
        return ((FLLabelTextView) parent.findViewById(id)).getText().toString();
    }
}
