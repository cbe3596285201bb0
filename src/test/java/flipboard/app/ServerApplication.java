package flipboard.app;

import android.content.SharedPreferences;

import contentserver.ContentServer;

/**
 * The app as tests and the launcher run it: the content server stand-in is started on this machine
 * first, and the pref server_baseurl points at it before the app starts. The system property
 * "application_mode" (1 = tablet) is written to the pref of that name.
 */
public class ServerApplication extends FlipboardApplication {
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
}
