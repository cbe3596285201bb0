package flipboard.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import flipboard.activities.FirstRunActivity;
import flipboard.activities.TOCActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/**
 * The app hears of the network going and coming while its screens show, past the first seconds,
 * and again once the reader comes back after leaving it: first run's Done warns when offline, and
 * the contents swap Reload for the offline indicator.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServerApplication.class)
public class NetworkChangeTest {

    @Test
    public void networkChangesAreNoticedWhileTheAppShowsAndAfterItComesBack() throws Exception {
        Activity firstRun = AppRunner.follow(AppRunner.launcher(), FirstRunActivity.class, 4);
        View root = firstRun.getWindow().getDecorView();
        AppRunner.withText(root, firstRun.getString(R.string.get_started)).performClick();
        // Waits 3 s so first run is past its opening seconds before the network goes.
        AppRunner.run(3000);
        network(false);
        // Done while offline must show the no-network toast and start no screen, which a null
        // nextStarted confirms.
        root.findViewById(R.id.done_btn).performClick();
        AppRunner.run(500);
        assertEquals(firstRun.getString(R.string.first_run_no_network_message), String.valueOf(((TextView) ShadowToast.getLatestToast()
                .getView().findViewById(R.id.message_toast_text)).getText()));
        assertNull(AppRunner.nextStarted());

        network(true);
        root.findViewById(R.id.done_btn).performClick();
        Intent[] started = new Intent[1];
        // Polls for up to 30 s because the next screen may be started only after background work;
        // the one-slot array lets the lambda keep the intent it finds.
        AppRunner.runUntil(30000, () -> started[0] != null || (started[0] = AppRunner.nextStarted()) != null);
        Activity toc = AppRunner.follow(started[0], TOCActivity.class, 4);
        assertTrue(String.valueOf(toc), toc instanceof TOCActivity);
        AppRunner.run(2500);
        network(false);
        // Both directions are checked, so a screen that only ever shows one state fails.
        assertReloadShown(toc, false);
        network(true);
        assertReloadShown(toc, true);

        // the reader leaves the app, the network goes while away, and the reader comes back
        Instrumentation android = new Instrumentation();
        // Both screens are paused and stopped, as leaving the app does, but only the table of
        // contents is brought back.
        for (Activity screen : new Activity[] {firstRun, toc}) {
            android.callActivityOnPause(screen);
            android.callActivityOnStop(screen);
        }
        AppRunner.run(2500);
        // The network goes while both screens are stopped, so the later check shows the screen's
        // state after it comes back.
        network(false);
        android.callActivityOnRestart(toc);
        android.callActivityOnStart(toc);
        android.callActivityOnResume(toc);
        AppRunner.run(300);
        assertReloadShown(toc, false);
        network(true);
        assertReloadShown(toc, true);
    }

    /** The device's network comes or goes, and the system tells the apps listening. */
    static void network(boolean up) {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no network; up gives a connected Wi-Fi network.
        shadowOf(manager).setActiveNetworkInfo(!up ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The broadcast tells the app's listeners; setting the network info alone sends them
        // nothing.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppRunner.run(300);
    }

    static void assertReloadShown(Activity toc, boolean online) {
        // The two views are checked as opposites: for either state, exactly one of them must show.
        assertEquals(online, toc.findViewById(R.id.toc_refresh_button).isShown());
        assertEquals(!online, toc.findViewById(R.id.toc_offline_indicator).isShown());
    }
}
