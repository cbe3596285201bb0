package flipboard.app;

import android.content.SharedPreferences;

import contentserver.ContentServer;

import flipboard.service.FlipboardManager;
import flipboard.service.audio.AudioManager2;
import flipboard.service.audio.MediaPlayerService;
import flipboard.widget.WidgetManagerReset;

import java.lang.reflect.Method;

import org.robolectric.TestLifecycleApplication;

/**
 * The app as tests and the launcher run it: the content server stand-in is started on this machine
 * first, and the pref server_baseurl points at it before the app starts. The system property
 * "application_mode" (1 = tablet) is written to the pref of that name.
 * <p>
 * Robolectric makes a new Application for each test in the same process, and the app allows one
 * instance per process: after each test the app's own instances are let go.
 */
public class ServerApplication extends FlipboardApplication implements TestLifecycleApplication {
    public static ContentServer server;

    @Override
    public void onCreate() {
        if (server == null) {
            server = ContentServer.start(0);
        }
        SharedPreferences.Editor prefs = getSharedPreferences("flipboard_settings", MODE_PRIVATE).edit();
        prefs.putString("server_baseurl", server.getBaseUrl());
        String mode = System.getProperty("application_mode");
        if (mode != null) {
            prefs.putInt("application_mode", Integer.parseInt(mode));
        }
        prefs.commit();
        super.onCreate();
    }

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        FlipboardApplication.instance = null;
        FlipboardManager.instance = null;
        AudioManager2.instance = null;
        MediaPlayerService.instance = null;
        MediaPlayerService.running = false;
        WidgetManagerReset.reset();
    }
}
