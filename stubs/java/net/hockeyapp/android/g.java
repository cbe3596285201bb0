// Stand-in for the crash reporting SDK's listener class (HockeyApp's CrashManagerListener, whose
// renamed form the app extends as net.hockeyapp.android.g). Methods, as the app uses them:
// a() user id, b() description of the crash context, c() crashes found (returns whether to send
// them without asking), d() crashes sent, e() crashes not sent.
package net.hockeyapp.android;

public abstract class g {
    public String a() {
        return null;
    }

    public String b() {
        return null;
    }

    public Boolean c() {
        return Boolean.FALSE;
    }

    public void d() {
    }

    public void e() {
    }
}
