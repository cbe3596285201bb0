package flipboard.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import flipboard.activities.FirstRunActivity;
import flipboard.activities.LaunchActivity;
import flipboard.activities.TOCActivity;
import flipboard.gui.firstrun.SelectCategoriesGrid;
import flipboard.service.FlipboardManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The app started as the launcher starts it: a first launch shows the first-run category grid; a
 * later one goes through the config load to the table of contents. (One test a class: the app,
 * like Android, allows one application instance a process.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServerApplication.class)
public class LaunchTest {

    static Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), LaunchActivity.class.getName());
    }

    @Test
    public void firstLaunchShowsCategoriesLaterLaunchesTheContents() throws Exception {
        // the application's start: the manager is up and the section layouts are read from the assets
        assertTrue(FlipboardManager.instance != null);
        assertTrue(!FlipboardApplication.instance.sectionLayouts.isEmpty());

        Activity shown = AppRunner.follow(launcherIntent(), FirstRunActivity.class, 3);
        assertTrue(String.valueOf(shown), shown instanceof FirstRunActivity);
        List<SelectCategoriesGrid> grids = new ArrayList<>();
        find(shown.getWindow().getDecorView(), SelectCategoriesGrid.class, grids);
        assertTrue(!grids.isEmpty());
        TextView firstTitle = (TextView) grids.get(0).getChildAt(0).findViewById(AppIds.category_title);
        assertEquals(FlipboardManager.instance.loadFirstLaunchSections().categories.get(0).title, firstTitle.getText().toString());

        // a later launch: through the config load to the table of contents
        FlipboardManager.instance.prefs.edit().putBoolean("do_first_launch", false).commit();

        shown = AppRunner.follow(launcherIntent(), TOCActivity.class, 4);
        assertTrue(String.valueOf(shown), shown instanceof TOCActivity);
        // InitialConfigLoadActivity had the three files from the server
        assertTrue(FlipboardManager.instance.isConfigLoaded());
        assertTrue(FlipboardManager.instance.hasService("chirper"));
        assertEquals("Update available", FlipboardManager.instance.getLocalizedString("AppUpdateAlertTitle"));
    }

    static <T> void find(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }
}
