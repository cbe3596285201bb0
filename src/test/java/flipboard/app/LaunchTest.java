package flipboard.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import flipboard.activities.TOCActivity;
import flipboard.service.FlipboardManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * The app started again and again from the launcher: each launch goes through the config load to
 * the table of contents and is counted; past the config's minLaunchesForUpdateAlert launches (and a
 * day after the first) the update prompt shows, and its Update button opens the store; two weeks
 * later, past rateMinLaunches more launches, the rate prompt shows, and Rate now opens the rating
 * page. (One test a class: the app, like Android, allows one application instance a process.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServerApplication.class)
public class LaunchTest {
    static final long DAY = 86400000L;

    @Test
    public void launchesAreCountedSoTheUpdateAndRatePromptsShow() throws Exception {
        // the device has a store app and a browser
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName store = new ComponentName("com.example.store", "com.example.store.View");
        packages.addActivityIfNotPresent(store);
        IntentFilter links = new IntentFilter(Intent.ACTION_VIEW);
        links.addCategory(Intent.CATEGORY_DEFAULT);
        links.addDataScheme("market");
        links.addDataScheme("http");
        packages.addIntentFilterForActivity(store, links);

        Activity toc = AppRunner.launchToContents();
        FlipboardManager manager = FlipboardManager.instance;
        assertTrue(manager.isConfigLoaded() && manager.hasService("chirper"));
        passes(2 * DAY);
        for (int launch = 2; launch <= 5; launch++) {
            launchAgain();
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
        }
        toc = launchAgain();
        assertEquals(6, FlipboardApplication.getLaunchCount());
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(update.isShowing());
        assertEquals("Update available", String.valueOf(shadowOf(update).getTitle()));
        update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRunner.run(200);
        assertEquals("market://details?id=" + toc.getPackageName(), AppRunner.nextStarted().getDataString());

        passes(15 * DAY);
        for (int launch = 7; launch <= 10; launch++) {
            launchAgain();
            assertTrue(ShadowAlertDialog.getLatestAlertDialog() == update);
        }
        launchAgain();
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(rate != update && rate.isShowing());
        rate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRunner.run(200);
        assertEquals(ServerApplication.server.getBaseUrl() + "/rate", AppRunner.nextStarted().getDataString());
        assertEquals("yes", manager.prefs.getString("rate_state", null));
    }

    /** The reader starts the app from the launcher again; returns the contents shown. */
    static Activity launchAgain() throws ClassNotFoundException {
        Activity toc = AppRunner.follow(AppRunner.launcher(), TOCActivity.class, 4);
        assertTrue(String.valueOf(toc), toc instanceof TOCActivity);
        AppRunner.run(500);
        return toc;
    }

    /**
     * Time passes on the device: the app's clock is the machine's, so the time the app stored for
     * its last prompt is moved back instead.
     */
    static void passes(long millis) {
        android.content.SharedPreferences prefs = FlipboardManager.instance.prefs;
        prefs.edit().putLong("rate_time", prefs.getLong("rate_time", 0) - millis).commit();
    }
}
