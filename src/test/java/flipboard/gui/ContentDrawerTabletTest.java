/*
 * Drives the tablet drawer through one scenario under extra-large landscape qualifiers, using
 * ContentDrawerTest's helpers plus tapCategory for the left-hand category list. It browses the
 * guide and adds Design, opens a section through a folder, removes Food in edit mode, searches,
 * and finally waits for the server's copy of the user to show the add and the removal. The steps
 * build on each other: the last check only passes because of the earlier add and remove.
 */
package flipboard.gui;

import static flipboard.gui.ContentDrawerTest.button;
import static flipboard.gui.ContentDrawerTest.keeps;
import static flipboard.gui.ContentDrawerTest.list;
import static flipboard.gui.ContentDrawerTest.openDrawer;
import static flipboard.gui.ContentDrawerTest.row;
import static flipboard.gui.ContentDrawerTest.serverState;
import static flipboard.gui.ContentDrawerTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import flipboard.activities.ContentDrawerTabletActivity;
import flipboard.activities.SectionTabletActivity;
import flipboard.app.AppRunner;
import flipboard.app.R;
import flipboard.app.ServerApplication;
import flipboard.model.DrawerItem;
import flipboard.service.FlipboardManager;

/**
 * The tablet's content drawer (an extra-large screen): a category on the left shows its entries
 * on the right; the guide's folder adds a section from a row and opens one from a folder in it, the
 * reader's sections are edited, and a search opens its result.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServerApplication.class, qualifiers = "xlarge-land")
public class ContentDrawerTabletTest {

    @Test
    public void browsesEditsAndSearchesBesideTheCategories() throws Exception {
        Activity toc = AppRunner.launchToContents("Food");
        Activity drawer = openDrawer(toc);
        // The qualifiers make the contents screen's drawer button open the tablet activity; this
        // is checked before tablet-only views are used.
        assertTrue(drawer instanceof ContentDrawerTabletActivity);

        tapCategory(drawer, "Content guide");
        tapRow(drawer, "Topics");
        // The folder's rows arrive asynchronously, so the test waits for a known row before
        // looking for buttons.
        assertTrue(AppRunner.runUntil(5000, () -> row(list(drawer), "More ideas") >= 0));
        button(drawer, "Design", R.id.drawer_row_add).performClick();
        assertTrue(AppRunner.runUntil(3000, () -> keeps("topic/design")));
        tapRow(drawer, "More ideas");
        assertTrue(AppRunner.runUntil(5000, () -> row(list(drawer), "Kitchens") >= 0));
        // The Kitchens row's title differs from the section it opens, topic/food, which the extras
        // check.
        Intent opened = tapRow(drawer, "Kitchens");
        assertEquals(SectionTabletActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("topic/food", opened.getStringExtra("sid"));

        Activity edit = openDrawer(toc);
        tapCategory(edit, "Your sections");
        assertTrue(row(list(edit), "Design") >= 0);
        // The edit button is the first child of the EMPTY_VIEW group; isShown is asserted because
        // performClick would also work on a hidden view.
        View editButton = ((ViewGroup) edit.findViewById(R.id.EMPTY_VIEW)).getChildAt(0);
        assertTrue(editButton.isShown());
        editButton.performClick();
        // button returns null unless the remove button is visible, so this line fails unless edit
        // mode took effect.
        button(edit, "Food", R.id.drawer_row_remove).performClick();
        assertFalse(keeps("topic/food"));
        assertEquals(-1, row(list(edit), "Food"));

        // list falls back to the EDITABLE_LIST view when the flipper's current page is not a
        // ContentDrawerView, so the search results are read from there.
        EditText field = edit.findViewById(R.id.search_field);
        field.performClick();
        // A partial query, "tra", is enough to bring up the Travel row.
        field.append("tra");
        assertTrue(AppRunner.runUntil(5000, () -> row(list(edit), "Travel") >= 0));
        assertEquals("topic/travel", tapRow(edit, "Travel").getStringExtra("sid"));
        String uid = FlipboardManager.instance.getUser().uid;
        // Syncing with the server is asynchronous, so the test polls for up to ten seconds until
        // Design is present and Food is gone.
        assertTrue(AppRunner.runUntil(10000, () -> serverState(uid).contains("topic/design") && !serverState(uid).contains("topic/food")));
    }

    /**
     * Clicks every category whose title matches, without stopping at the first; with no match
     * nothing is clicked and later row lookups return -1.
     */
    static void tapCategory(Activity drawer, String title) {
        ListView categories = drawer.findViewById(R.id.CATEGORY_LIST);
        for (int i = 0; i < categories.getAdapter().getCount(); i++) {
            if (title.equals(((DrawerItem) categories.getAdapter().getItem(i)).getTitle())) {
                // getView builds a fresh row view for the click, and the position also serves as
                // the row id.
                categories.performItemClick(categories.getAdapter().getView(i, null, categories), i, i);
            }
        }
        // The 300 ms run lets the right-hand list fill before the caller reads it.
        AppRunner.run(300);
    }
}
