/*
 * Supplies user and build details to the crash-reporting callbacks and records each crash-report
 * outcome as a "hockeyapp" usage event plus an error log line.
 */
package flipboard.service;

import android.content.pm.PackageManager;

import flipboard.app.FlipboardApplication;
import flipboard.io.UsageEvent;
import flipboard.util.Log;
import flipboard.util.Strings;

final class CrashReportListener extends net.hockeyapp.android.g {
    final FlipboardManager manager;
    final String packageName;

    CrashReportListener(FlipboardManager manager, String packageName) {
        this.manager = manager;
        this.packageName = packageName;
    }

    @Override
    public final String a() {
        UserSession user = FlipboardManager.instance.getUser();
        Account account = user.findAccount("flipboard");
        return account != null ? account.getScreenName() : user.uid;
    }

    @Override
    public final String b() {
        FlipboardApplication application = FlipboardApplication.instance;
        String lineSeparator = System.getProperty("line.separator");
        String versionName;
        try {
            versionName = FlipboardApplication.instance.getPackageManager().getPackageInfo(this.packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException exception) {
            versionName = exception.getMessage();
        }
        return Strings.format("flap ver: %s%sbuild ver: %s%ssystem: %s%sscreen: %s%suser: %s", this.manager.getVersionNumber(), lineSeparator,
                versionName, lineSeparator, application.getSystemInfo(), lineSeparator, application.getScreenInfo(), lineSeparator, FlipboardManager.instance.getUser().dump());
    }

    @Override
    public final Boolean c() {
        UsageEvent usageEvent = new UsageEvent("hockeyapp");
        usageEvent.addParameter("reason", "crashes found");
        usageEvent.send();
        Log.logger.error("hockeyapp, crashes found", new Object[0]);
        return Boolean.valueOf(true);
    }

    @Override
    public final void d() {
        UsageEvent usageEvent = new UsageEvent("hockeyapp");
        usageEvent.addParameter("reason", "crashes sent");
        usageEvent.send();
        Log.logger.error("hockeyapp, crashes sent", new Object[0]);
    }

    @Override
    public final void e() {
        UsageEvent usageEvent = new UsageEvent("hockeyapp");
        usageEvent.addParameter("reason", "crashes not sent");
        usageEvent.send();
        Log.logger.error("hockeyapp, crashes not sent", new Object[0]);
    }
}
