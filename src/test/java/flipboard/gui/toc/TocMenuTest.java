package flipboard.gui.toc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;

import flipboard.activities.ComposeActivity;
import flipboard.activities.FirstRunActivity;
import flipboard.activities.TOCActivity;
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
 * are in the overflow popup and each does what the screen's handler says.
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
        assertEquals(2, AppRunner.exitStatus(() -> AppRunner.overflowTap(bar, "Clear cache")));
        AlarmManager alarms = (AlarmManager) toc.getSystemService(Context.ALARM_SERVICE);
        assertEquals(TOCActivity.class.getName(), shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());
    }
}
