// Stand-in for the update service's net.hockeyapp.android.UpdateManager (beta update checks).
// The service is not reached from here, so no update is ever offered.
package net.hockeyapp.android;

import android.app.Activity;

public final class UpdateManager {
    private UpdateManager() {
    }

    public static void register(Activity activity, String urlString, String appIdentifier) {
    }
}
