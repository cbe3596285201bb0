package flipboard.gui.toc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import flipboard.activities.ComposeActivity;
import flipboard.activities.FirstRunActivity;
import flipboard.activities.ReportIssueActivity;
import flipboard.activities.SettingsActivity;
import flipboard.activities.TOCActivity;
import flipboard.app.AppIds;
import flipboard.app.AppRunner;
import flipboard.app.ServerApplication;
import flipboard.gui.actionbar.FLActionBar;
import flipboard.service.FlipboardManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The table of contents' action bar, reached from the launcher: compose, sign out and clear cache
 * are in the overflow popup and each does what the screen's handler says; with one page of
 * sections, a section's tile, settings and report a problem are reached on the cover page, on a
 * phone and on a tablet.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServerApplication.class)
public class TocMenuTest {

    @Test
    public void tocActionsReachTheirHandlers() throws Exception {
        Activity toc = AppRunner.launchToContents();
        FLActionBar bar = AppRunner.tocBar(toc);
        assertTrue(AppRunner.overflowTap(bar, "Compose") instanceof ComposeActivity);

        // sign out: a new anonymous user, and first run again
        String uid = FlipboardManager.instance.getUser().uid;
        assertTrue(AppRunner.overflowTap(bar, "Sign out") instanceof FirstRunActivity);
        AppRunner.runUntil(5000, () -> !uid.equals(FlipboardManager.instance.getUser().uid));
        assertNotEquals(uid, FlipboardManager.instance.getUser().uid);

        // clear cache: the app ends, and an alarm starts the contents again
        assertEquals(2, AppRunner.exitStatus(() -> AppRunner.overflowTap(AppRunner.tocBar(toc), "Clear cache")));
        AlarmManager alarms = (AlarmManager) toc.getSystemService(Context.ALARM_SERVICE);
        assertEquals(TOCActivity.class.getName(), shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());
    }

    /** With one page of sections the bar is on the cover page: a finger reaches a tile and settings, the menu key the popup. */
    @Test
    public void onePageOfSectionsHasTheBarOnTheCover() throws Exception {
        // first run's choice of Design alone (Science and Travel come chosen): the sections fit on the cover page
        tilesAndBarOnTheCover(AppRunner.launchToContents("Science", "Travel", "Design"), "topic/design");
    }

    /** The tablet's cover page places its grid and its bar, in landscape and in portrait. */
    @Test
    @Config(qualifiers = "xlarge-land")
    public void tabletCoverInLandscape() throws Exception {
        tilesAndBarOnTheCover(AppRunner.launchToContents("Science", "Travel", "Design"), "topic/design");
    }

    @Test
    @Config(qualifiers = "xlarge-port")
    public void tabletCoverInPortrait() throws Exception {
        // Science alone
        tilesAndBarOnTheCover(AppRunner.launchToContents("Travel"), "topic/science");
    }

    static void tilesAndBarOnTheCover(Activity toc, String chosen) throws Exception {
        AppRunner.fingerTap(toc, AppRunner.tileOf(toc, chosen));
        Intent opened = AppRunner.nextStarted();
        assertEquals(chosen, opened.getStringExtra("sid"));
        // back on the contents
        Instrumentation android = new Instrumentation();
        android.callActivityOnPause(toc);
        android.callActivityOnResume(toc);

        AppRunner.fingerTap(toc, toc.findViewById(AppIds.toc_settings));
        assertEquals(SettingsActivity.class.getName(), AppRunner.nextStarted().getComponent().getClassName());

        View window = toc.getWindow().getDecorView();
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            window.dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_MENU));
        }
        AppRunner.run(300);
        View report = AppRunner.withText(shadowOf(toc.getApplication()).getLatestPopupWindow().getContentView(), "Report a problem");
        assertTrue(AppRunner.tap(report) instanceof ReportIssueActivity);
    }
}
