package flipboard.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ViewFlipper;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import flipboard.activities.ContentDrawerPhoneActivity;
import flipboard.activities.SectionActivity;
import flipboard.app.AppRunner;
import flipboard.app.R;
import flipboard.app.ServerApplication;
import flipboard.model.DrawerItem;
import flipboard.service.FlipboardManager;
import flipboard.service.FlipboardUrlHandler;

/**
 * The phone's content drawer, opened from the table of contents: a typed search opens its result,
 * which the reader then keeps, here and on the server; a search that finds nothing says it is done;
 * a popular search fills the field and searches; a content-guide link opens the drawer.
 * (ContentDrawerEditTest browses, adds and removes; ContentDrawerTabletTest does it on a tablet.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServerApplication.class)
public class ContentDrawerTest {

    @Test
    public void searchOpensAResultAndPopularSearchesSearch() throws Exception {
        Activity toc = AppRunner.launchToContents();
        assertFalse(keeps("topic/design"));

        Activity drawer = openDrawer(toc);
        EditText field = drawer.findViewById(R.id.search_field);
        field.performClick();
        ViewFlipper panels = drawer.findViewById(R.id.search_flipper);
        assertEquals("the popular searches show", 1, panels.getDisplayedChild());
        field.append("zzz");
        assertTrue(AppRunner.runUntil(5000, () -> drawer.getString(R.string.search_done)
                .contentEquals(((TextTarget) drawer.findViewById(R.id.search_status_text)).getText())));
        assertEquals(0, list(drawer).getAdapter().getCount());
        field.setText("");
        field.append("des");
        assertTrue(AppRunner.runUntil(5000, () -> row(list(drawer), "Design") >= 0));
        Intent opened = tapRow(drawer, "Design");
        assertEquals(SectionActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("topic/design", opened.getStringExtra("sid"));
        assertTrue(keeps("topic/design"));
        assertTrue(AppRunner.runUntil(3000, drawer::isFinishing));
        String uid = FlipboardManager.instance.getUser().uid;
        assertTrue(AppRunner.runUntil(10000, () -> serverState(uid).contains("topic/design")));

        Activity popular = openDrawer(toc);
        popular.findViewById(R.id.search_field).performClick();
        shownText(popular, "travel").performClick();
        assertEquals("travel", ((EditText) popular.findViewById(R.id.search_field)).getText().toString());
        assertTrue(AppRunner.runUntil(5000, () -> row(list(popular), "Travel") >= 0));
        assertEquals("the results show", 0, ((ViewFlipper) popular.findViewById(R.id.search_flipper)).getDisplayedChild());

        // a content-guide link of the app's own scheme, opened in another app, opens the drawer
        Application app = RuntimeEnvironment.getApplication();
        ComponentName handler = new ComponentName(app, FlipboardUrlHandler.class);
        String scheme = shadowOf(app.getPackageManager()).getIntentFiltersForActivity(handler).get(0).getDataScheme(0);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(scheme + "://showContentGuide?selectionPath=Topics")).setComponent(handler);
        assertTrue(AppRunner.follow(link, ContentDrawerPhoneActivity.class, 3) instanceof ContentDrawerPhoneActivity);
    }

    /** Taps the table of contents' drawer button and shows the drawer it opens. */
    public static Activity openDrawer(Activity toc) throws ClassNotFoundException {
        Activity drawer = AppRunner.tap(toc.getWindow().getDecorView().findViewById(R.id.toc_ribbon_button));
        AppRunner.run(500);
        return drawer;
    }

    /** The list the drawer shows now: its current page's, or the tablet's section list. */
    static ListView list(Activity drawer) {
        View page = ((ViewFlipper) drawer.findViewById(R.id.drawer_flipper)).getCurrentView();
        return page instanceof ContentDrawerView ? ((ContentDrawerView) page).listView : (ListView) drawer.findViewById(R.id.EDITABLE_LIST);
    }

    /** The position of the list's entry with this title (headings aside), or -1. */
    public static int row(ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof DrawerItem && ((DrawerItem) item).getType() != 1 && title.equals(((DrawerItem) item).getTitle())) {
                return i;
            }
        }
        return -1;
    }

    /** Taps the row with this title in the given list; returns the screen the tap started, or null. */
    static Intent tapRow(ListView list, String title) {
        int position = row(list, title);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        AppRunner.run(300);
        return AppRunner.nextStarted();
    }

    public static Intent tapRow(Activity drawer, String title) {
        return tapRow(list(drawer), title);
    }

    /** The row's button with this id when the row shows it, else null. */
    static View button(Activity drawer, String title, int id) {
        ListView list = list(drawer);
        View button = list.getAdapter().getView(row(list, title), null, list).findViewById(id);
        return button.getVisibility() == View.VISIBLE ? button : null;
    }

    public static View shownText(Activity activity, String text) {
        for (TextTarget view : Screens.find(activity.getWindow().getDecorView(), TextTarget.class)) {
            if (((View) view).isShown() && text.contentEquals(view.getText())) {
                return (View) view;
            }
        }
        return null;
    }

    static boolean keeps(String sectionId) {
        return FlipboardManager.instance.getUser().findSection(sectionId) != null;
    }

    /** The user's state as the server stores it. */
    public static String serverState(String uid) {
        return AppRunner.server("/v1/social/getState/" + uid);
    }

}
