// Stand-in for the crash reporting service's net.hockeyapp.android.CrashManager. The served
// HockeySDK has other method names, and the service is not reached from here: this plain stand-in
// keeps no crash reports, so the listener is never told of any.
package net.hockeyapp.android;

import android.app.Activity;

public final class CrashManager {
    private CrashManager() {
    }

    public static void register(Activity activity, String appIdentifier, g listener) {
    }
}
