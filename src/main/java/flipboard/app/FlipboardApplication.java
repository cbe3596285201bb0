/*
 * Configures the process at startup and answers device questions for the rest of the app. onCreate
 * turns log channels on or off, sets the locale and font scale, and picks tablet or phone mode. It
 * then runs capability checks, caches the build date and version data, and loads only the section
 * layouts that fit the screen. Getters return these cached results. Memory callbacks reach
 * observers as numeric levels, and launch data is sent as usage events. onCreate needs the shared
 * manager and its prefs before the launch, version and tablet steps run.
 */
package flipboard.app;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import flipboard.activities.SettingsActivity;
import flipboard.json.LayoutParser;
import flipboard.model.AlbumTemplate;
import flipboard.io.UsageEvent;
import flipboard.service.FlipboardManager;
import flipboard.util.AndroidUtil;
import flipboard.util.Log;
import flipboard.util.ObserverList;
import flipboard.util.ObservableValue;
import flipboard.util.Observer;
import flipboard.util.Strings;
import flipboard.util.TextUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class FlipboardApplication extends Application {

    /**
     * The application instance, set once in the constructor.
     */
    public static FlipboardApplication instance;

    /**
     * The app manager instance.
     */
    private FlipboardManager manager;

    /**
     * Section layouts that fit this screen.
     */
    public List sectionLayouts;

    /**
     * Asset name opened by loadSectionLayouts.
     */
    private final String layoutsFileName = "section_layouts.json";

    /**
     * Cached by getAppVersion on its first call, so later changes to its parts are not reflected.
     */
    private String appVersionInfo;
    private String buildDate;
    /**
     * Zero means not yet computed; onCreate resets it and isAfterBuildDate fills it in.
     */
    private long buildDateMillis;
    private int screenWidth;
    private int screenHeight;
    /**
     * Zero means not yet computed; see getScreenDiagonalInches.
     */
    private float screenDiagonalInches;
    /**
     * Negative means /proc/meminfo has not been read; after getTotalMemory it holds bytes, not
     * kilobytes.
     */
    private long totalMemoryKb = -1L;
    private boolean appLaunchLogged;

    private boolean tablet;
    public boolean tabletUpgrade;

    /**
     * Starts true in the constructor, and each failed check in onCreate clears it; nothing sets it
     * back.
     */
    private boolean deviceCapable;
    private ObserverList memoryNotifier;

    /**
     * Only one instance may exist per process; a second construction throws before it replaces the
     * static reference.
     */
    public FlipboardApplication() {
        if (instance != null) {
            throw new IllegalStateException("More than one MainApp instance!");
        }
        instance = this;
        this.deviceCapable = true;
        memoryNotifier = new ObservableValue(this);
        // The hook thread only logs when the JVM shuts down.
        Runtime.getRuntime().addShutdownHook(new ShutdownThread(this, "application shutdown"));
    }

    @Override
    public void onCreate() {
        // configuration
        SharedPreferences prefs = getSharedPreferences("flipboard_settings", MODE_PRIVATE);

        // override log settings for prefs beginning with "log_"
        Map<String, ?> allPrefs = prefs.getAll();
        // A pref such as "log_net" enables or disables the log named "net"; substring(4) strips
        // the prefix.
        for (String key : allPrefs.keySet()) {
            if (key.startsWith("log_")) {
                Log.getLog(key.substring(4)).setEnabled(prefs.getBoolean(key, false));
            }
        }

        // record the installed bundle for this build variant
        if (!prefs.contains("installed_version")) {
            // The variant is a fixed literal that is neither "internal" nor "store", so the test
            // below passes whenever the pref is absent, and the stored value is the variant
            // followed by "Bundle".
            String buildVariant = "samsung";
            if (!"internal".equals(buildVariant) && !"store".equals(buildVariant)) {
                String version = Strings.format("%sBundle", buildVariant);
                prefs.edit().putString("installed_version", version).commit();
                FlipboardManager mgr = FlipboardManager.instance;
                // The manager may not exist yet this early, so its stored version is cleared only
                // if one is already running.
                if (mgr != null) {
                    mgr.clearInstalledVersion();
                }
            }
        }

        // The layout override runs before the size check and describeScreen, so both see the
        // forced size.
        fixSamsungScreenLayout(getResources().getConfiguration());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            String overrideLocaleStr = prefs.getString("locale_override", null);
            if (overrideLocaleStr != null) {
                Log.logger.info("overriding locale: %s", overrideLocaleStr);
                // A bare language gets its upper-cased form as country: "fr" gives index 2 and
                // "fr_FR", so Locale("fr","FR"). "pt_BR" already has '_' at index 2 and gives
                // Locale("pt","BR").
                int index = overrideLocaleStr.indexOf('_');
                if (index < 0) {
                    index = overrideLocaleStr.length();
                    overrideLocaleStr += "_" + overrideLocaleStr.toUpperCase();
                }
                Locale locale = new Locale(overrideLocaleStr.substring(0, index), overrideLocaleStr.substring(index + 1));
                Locale.setDefault(locale);
                Configuration conf = new Configuration();
                conf.locale = locale;
                getBaseContext().getResources().updateConfiguration(conf, getBaseContext().getResources().getDisplayMetrics());
            }
        }

        prefs.edit().putInt("analytics_tracker", 0).commit();
        // Sets the tablet field, which the tablet-upgrade step near the end depends on.
        loadApplicationMode(prefs);

        // Reuses an existing manager rather than building a second one; later steps read the
        // static instance directly.
        FlipboardManager mgr = FlipboardManager.instance;
        if (mgr == null) {
            mgr = new FlipboardManager(this);
        }
        this.manager = mgr;

        // single core: check cpu speed
        if (!new File("/sys/devices/system/cpu/cpu1").exists()) {
            try {
                long freq = Long.parseLong(readFileLine("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"));
                if (freq <= 780000) {
                    Log.logger.info("processor too slow %dMhz", freq / 1000);
                    this.deviceCapable = false;
                }
            } catch (NumberFormatException e) {
                Log.logger.info("Exception in cpu speed check %s", e);
            }
        }

        // check screen size
        switch (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                Log.logger.info("screen size too small");
                this.deviceCapable = false;
                break;
        }

        // check max heap size
        if (Runtime.getRuntime().maxMemory() < 32 * 1024 * 1024) {
            Log.logger.info("heap size too small: %d mB", Runtime.getRuntime().maxMemory() / (1024*1024));
            this.deviceCapable = false;
        }

        // check if experiment is toggled
        if (prefs.getBoolean("flipster", false))
            mgr.flipsterEnabled = true;

        // font scaling
        applyFontScale();

        // If the package lookup fails, version code 0 is used for the build-date cache key.
        int versionCode;
        try {
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.logger.info(e);
            versionCode = 0;
        }
        // The stored build date is reused only when it was saved under the same version code.
        // Otherwise it is computed again and saved with the current code, so each upgrade
        // refreshes it.
        int buildDateVersion = prefs.getInt("build_date_version", 0);
        if (buildDateVersion == versionCode) {
            buildDate = prefs.getString("build_date", null);
        }
        if (buildDate == null) {
            buildDate = AndroidUtil.getBuildDate(this);
            prefs.edit()
                    .putString("build_date", buildDate)
                    .putInt("build_date_version", versionCode)
                    .commit();
        }
        // Clears the parsed value so isAfterBuildDate parses the current build date again.
        buildDateMillis = 0;

        // Written only while the pref is absent or zero, so it keeps the first launch that ran
        // this code.
        if (FlipboardManager.instance.prefs.getLong("firstLaunchTime", 0) == 0) {
            FlipboardManager.instance.prefs.edit().putLong("firstLaunchTime", System.currentTimeMillis()).commit();
        }

        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        // The version setters run only when the value differs from the stored one, so an unchanged
        // version writes nothing.
        String lastLaunchedVersion = FlipboardManager.instance.getVersionNumber();
        if (!lastLaunchedVersion.equals(FlipboardManager.instance.prefs.getString("lastLaunchedVersion", null))) {
            FlipboardManager.instance.setLastLaunchedVersion(lastLaunchedVersion);
        }

        String lastLaunchedMinorVersion = FlipboardManager.instance.getVersionName();
        if (!lastLaunchedMinorVersion.equals(FlipboardManager.instance.prefs.getString("lastLaunchedMinorVersion", null))) {
            FlipboardManager.instance.setLastLaunchedMinorVersion(lastLaunchedMinorVersion);
        }

        // The pref keeps the upgrade flag across launches. The block below records an upgrade when
        // tablet mode is newly seen and the launch count is above its default of 1, and then sends
        // one usage event. The "tablet" pref is set on the first tablet launch, so this happens
        // once.
        tabletUpgrade = FlipboardManager.instance.prefs.getBoolean("tabletUpgrade", false);
        if (tablet && !FlipboardManager.instance.prefs.getBoolean("tablet", false)) {
            FlipboardManager.instance.prefs.edit().putBoolean("tablet", true).commit();
            if (getLaunchCount() > 1) {
                FlipboardManager.instance.prefs.edit().putBoolean("tabletUpgrade", true).commit();
                Log.logger.info("tablet upgrade");
                // This sets the field; the local of the same name declared next is the usage
                // event.
                tabletUpgrade = true;
                UsageEvent tabletUpgrade = new UsageEvent("tabletupgrade");
                tabletUpgrade.set("appVersion", getAppVersion());
                tabletUpgrade.set("system", getSystemInfo());
                tabletUpgrade.set("screen", describeScreen(dm));
                tabletUpgrade.submit();
            }
        }

        // Throws RuntimeException if the layouts asset cannot be read or parsed, so onCreate
        // fails.
        loadSectionLayouts();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The font scale and layout override are applied again to the new configuration, because
        // they are kept on the live resources.
        super.onConfigurationChanged(newConfig);
        applyFontScale();
        fixSamsungScreenLayout(newConfig);
    }

    public final void applyFontScale() {
        // The font_size pref is a percentage with default 100. The scaled density is rounded to
        // the nearest eighth: with 115 and density 2.0, 1.15 × 2.0 × 8 = 18.4 rounds to 18, giving
        // 2.25.
        float fontScale = getSharedPreferences("flipboard_settings", MODE_PRIVATE).getInt("font_size", 100) / 100f;
        DisplayMetrics dm = getResources().getDisplayMetrics();
        dm.scaledDensity = (float) Math.round(fontScale * dm.density * 8) / 8;
    }

    public final String getBuildDate() {
        return buildDate;
    }

    /**
     * Builds "versionName/versionCode,managerVersionName,buildDate", with ", china" and the extra
     * info added when present. It uses "null" when the package lookup fails.
     */
    public final String getAppVersion() {
        if (appVersionInfo == null) {
            PackageInfo pi = null;
            try {
                pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                Log.logger.info(e);
            }

            String info = pi == null ? "null" : pi.versionName + "/" + pi.versionCode;
            info += "," + FlipboardManager.instance.getVersionName() + "," + this.buildDate;
            if (FlipboardManager.isChinaRelease) {
                info += ", china";
            }
            if (FlipboardManager.instance.extraVersionInfo != null) {
                info += ", " + FlipboardManager.instance.extraVersionInfo;
            }
            appVersionInfo = info;
        }
        return appVersionInfo;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE + "/" + Build.VERSION.SDK;
    }

    public static String getDeviceModel() {
        return Build.MANUFACTURER + "," + Build.MODEL;
    }

    public final String getSystemInfo() {
        // Disk figures come from the /data partition. With block size 4096, 1000 blocks and 250
        // free, total is 4096000 and used is 3072000 bytes. Memory is heap in use over maximum
        // heap. Each cpufreq value is a sysfs line or "unknown".
        StatFs fs = new StatFs("/data");
        long blockSize = fs.getBlockSize();
        long totalSpace = blockSize * fs.getBlockCount();
        long usedSpace = totalSpace - blockSize * fs.getFreeBlocks();
        Runtime rt = Runtime.getRuntime();
        return "cpus=" + rt.availableProcessors() +
                ",mem=" + TextUtil.formatBytes(rt.totalMemory() - rt.freeMemory()) + "/" + TextUtil.formatBytes(rt.maxMemory()) +
                ",disk=" + TextUtil.formatBytes(usedSpace) + "/" + TextUtil.formatBytes(totalSpace) +
                ",cpufreq(min,max,cur)=" + readFileLine("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq") +
                        "," + readFileLine("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq") +
                        "," + readFileLine("/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq") +
                ",MemTotal=" + getTotalMemory();
    }

    public final long getTotalMemory() {
        // parses the MemTotal line of /proc/meminfo into bytes
        if (totalMemoryKb < 0) {
            // Only the first line of the file is read, with spaces removed and lower-cased.
            // "MemTotal:   2048 kB" becomes "memtotal:2048kb", so the digits from index 9 up to
            // "kb" parse as 2048, times 1024 gives 2097152. If either marker is missing, 0 is
            // cached.
            String meminfo = readFileLine("/proc/meminfo").replaceAll(" ", "").toLowerCase();
            int index = meminfo.indexOf("memtotal:");
            int km = meminfo.indexOf("kb");
            totalMemoryKb = index >= 0 && km >= 0 ? Long.parseLong(meminfo.substring(index + 9, km)) * 1024L : 0L;
        }
        return totalMemoryKb;
    }

    /**
     * Returns the file's first line, or "unknown" if opening or reading throws. readLine gives
     * null for an empty file, and that null is returned as is.
     */
    private static String readFileLine(String fileName) {
        String line = "unknown";
        try {
            FileReader fr = new FileReader(fileName);
            BufferedReader br = new BufferedReader(fr);
            line = br.readLine();
            br.close();
            fr.close();
        } catch (Exception e) {
            // ignore
        }
        return line;
    }

    public final String getScreenInfo() {
        return describeScreen(getResources().getDisplayMetrics());
    }

    /**
     * The diagonal and pixel values come from the given metrics, but the size bucket is read from
     * the current configuration. Unknown buckets and densities are written as their raw numbers.
     */
    public final String describeScreen(DisplayMetrics dm) {
        float diagonal = computeDiagonal(dm);
        String layout;
        switch (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                layout = "xlarge";
                break;
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                layout = "large";
                break;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                layout = "normal";
                break;
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                layout = "small";
                break;
            default:
                layout = String.valueOf(getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);
        }
        String densityDpi;
        switch (dm.densityDpi) {
            case DisplayMetrics.DENSITY_XHIGH: densityDpi = "xhigh"; break;
            case DisplayMetrics.DENSITY_HIGH: densityDpi = "high"; break;
            case DisplayMetrics.DENSITY_TV: densityDpi = "tv"; break;
            case DisplayMetrics.DENSITY_MEDIUM: densityDpi = "medium"; break;
            case DisplayMetrics.DENSITY_LOW: densityDpi = "low"; break;
            default: densityDpi = String.valueOf(dm.densityDpi);
        }
        return "size=" + layout +
                "," + diagonal +
                "," + dm.widthPixels + "x" + dm.heightPixels +
                ",density=" + densityDpi +
                "," + dm.xdpi + "x" + dm.ydpi +
                ",densityDpi=" + dm.densityDpi +
                ",density=" + dm.density +
                ",scaledDensity=" + dm.scaledDensity;
    }

    /**
     * Zero marks "not computed", so a zero result would be recomputed on each call.
     */
    public final float getScreenDiagonalInches() {
        if (screenDiagonalInches == 0.0f) {
            screenDiagonalInches = computeDiagonal(getResources().getDisplayMetrics());
        }
        return screenDiagonalInches;
    }

    /**
     * Uses physical dpi. For 720×1280 at 320 dpi both ways: 2.25 and 4.0 inches, sqrt(5.0625 + 16)
     * ≈ 4.59, just under the 4.6 large-screen threshold.
     */
    private static float computeDiagonal(DisplayMetrics displayMetrics) {
        float widthInches = displayMetrics.widthPixels / displayMetrics.xdpi;
        float heightInches = displayMetrics.heightPixels / displayMetrics.ydpi;
        return (float) Math.sqrt(widthInches * widthInches + heightInches * heightInches);
    }

    public final int getScreenWidth() {
        return this.screenWidth;
    }

    public final int getScreenHeight() {
        return this.screenHeight;
    }

    /**
     * Both launch counts default to 1 when the pref is absent.
     */
    public static int getLaunchCount() {
        return FlipboardManager.instance.prefs.getInt("launchCount", 1);
    }

    public static int getVersionLaunchCount() {
        return FlipboardManager.instance.prefs.getInt("currentVersionLaunchCount", 1);
    }

    /**
     * Defaults to the current time in seconds when no first launch time is stored.
     */
    public static long getFirstLaunchTime() {
        return FlipboardManager.instance.prefs.getLong("firstLaunchTime", System.currentTimeMillis()/1000);
    }

    public final boolean isDeviceCapable() {
        return this.deviceCapable;
    }

    /**
     * The build date is parsed with the pattern "yyyy-MM-dd HH:mm, Z" and moved back 24 hours
     * (86400000 ms). A missing date, "unknown", or a parse failure leaves zero, which is then
     * replaced by the fixed fallback. The result is cached until onCreate resets it.
     */
    public final boolean isAfterBuildDate() {
        long now = System.currentTimeMillis();
        if (buildDateMillis == 0) {
            if (buildDate != null && !buildDate.equals("unknown")) {
                try {
                    buildDateMillis = new SimpleDateFormat("yyyy-MM-dd HH:mm, Z").parse(buildDate).getTime() - 86400000;
                } catch (ParseException e) {
                    Log log = SettingsActivity.log;
                }
            }
            if (buildDateMillis == 0) {
                buildDateMillis = 1354320000000L; // 2012-12-01 00:00 UTC
            }
        }
        return now > buildDateMillis;
    }

    /**
     * Thresholds are 4.6 inches for large and 6.5 for extra large, both inclusive.
     */
    public final boolean isLargeScreen() {
        return getScreenDiagonalInches() >= 4.6f;
    }

    public final boolean isXLargeScreen() {
        return getScreenDiagonalInches() >= 6.5f;
    }

    public final boolean isTablet() {
        return tablet;
    }

    public final void loadApplicationMode(SharedPreferences prefs) {
        // Mode 1 forces tablet. The default mode 2 reads the boolean resource. Any other value,
        // such as 0, gives phone.
        int mode = prefs.getInt("application_mode", 2);
        tablet = (mode == 1);
        if (mode == 2)
            tablet = getResources().getBoolean(DimenIds.defaultDimenId);
    }

    public final boolean allowsLandscape() {
        FlipboardManager application = FlipboardManager.instance;
        // 2 follows the device type
        if (2 == application.prefs.getInt("flip_orientation", 2)) {
            return tablet == false;
        }
        // 1 turns it off
        return 1 != application.prefs.getInt("flip_orientation", 2);
    }

    public final void addMemoryListener(Observer observer) {
        this.memoryNotifier.addObserver(observer);
    }

    public final boolean isPhone() {
        return !tablet;
    }

    @Override
    public void onLowMemory() {
        Log.logger.info("holy cow, onLowMemory called !!!!!!!!!!!!!!!!!!!");
        // Low memory is reported at level 90, the same as TRIM_MEMORY_COMPLETE.
        memoryNotifier.notifyObservers(90, null);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void onTrimMemory(int level) {
        // Maps four trim levels to 0, 25, 50 and 90. Any other level notifies no one.
        switch (level) {
            case TRIM_MEMORY_UI_HIDDEN:
                memoryNotifier.notifyObservers(0, null);
                break;
            case TRIM_MEMORY_BACKGROUND:
                memoryNotifier.notifyObservers(25, null);
                break;
            case TRIM_MEMORY_MODERATE:
                memoryNotifier.notifyObservers(50, null);
                break;
            case TRIM_MEMORY_COMPLETE:
                memoryNotifier.notifyObservers(90, null);
                break;
        }
    }

    public final void restartApp(Activity activity) {
        AlarmManager alarmMgr = (AlarmManager) getSystemService(Activity.ALARM_SERVICE);
        // The RTC alarm relaunches the given activity's class 200 ms later. It must be set before
        // the process exits with status 2, or nothing restarts the app.
        alarmMgr.set(AlarmManager.RTC, System.currentTimeMillis() + 200, PendingIntent.getActivity(activity, 0, new Intent(instance, activity.getClass()), 0));
        System.exit(2);
    }

    public static void forceExit() {
        System.exit(2);
    }

    private void loadSectionLayouts() {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int displayWidth = displayMetrics.widthPixels;
        int displayHeight = displayMetrics.heightPixels;
        // Converts pixels to units of 160 per physical inch: 720×1280 at 320 dpi gives 360×640.
        int screenWidth = (int) (displayWidth / displayMetrics.xdpi * 160);
        int screenHeight = (int) (displayHeight / displayMetrics.ydpi * 160);

        // parse the section layouts file and keep the layouts that fit this screen
        List layouts;
        int width;
        int height;
        try {
            // In landscape the two values are swapped, so templates are always matched in portrait
            // terms. For 1280×720 at 320 dpi, width 640 and height 360 become width 360 and height
            // 640.
            if (displayWidth > displayHeight) {
                width = screenHeight;
                height = screenWidth;
            } else {
                height = screenHeight;
                width = screenWidth;
            }
            InputStream inputStream = getAssets().open(this.layoutsFileName);
            // The stream is closed in finally, even when parsing throws.
            try {
                layouts = new LayoutParser(inputStream).readLayouts();
            } finally {
                inputStream.close();
            }
        } catch (Exception e) {
            Log.logger.warning("Could not load layouts file, creating a backup 1 up layout");
            Log.logger.warning(e);
            throw new RuntimeException("Unable to load layout file");
        }

        // The list is rebuilt on each call. Bounds are exclusive, so a template with minWidth 360
        // does not match a width of exactly 360.
        sectionLayouts = new ArrayList();
        for (Iterator iterator = layouts.iterator(); iterator.hasNext();) {
            AlbumTemplate l = (AlbumTemplate) iterator.next();
            if (width > l.minWidth && width < l.maxWidth && height > l.minHeight && height < l.maxHeight) {
                sectionLayouts.add(l);
            }
        }
    }

    /**
     * Matches names ignoring case and returns the first match, or null. It needs
     * loadSectionLayouts to have run, since sectionLayouts is null until then.
     */
    public final AlbumTemplate getSectionLayout(String layoutName) {
        for (Iterator iterator = sectionLayouts.iterator(); iterator.hasNext();) {
            AlbumTemplate l = (AlbumTemplate) iterator.next();
            if (l.name.equalsIgnoreCase(layoutName)) return l;
        }
        return null;
    }

    /**
     * Adds FLAG_ACTIVITY_NEW_TASK, which starting an activity from the application context requires.
     */
    @Override
    public void startActivity(Intent intent) {
        Log.logger.info("Starting Activity from Application context, we probably don't want this. Adding FLAG_ACTIVITY_NEW_TASK so we don't crash");
        // The flag is added to the caller's own intent object.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        super.startActivity(intent);
    }

    @Override
    public void startActivity(Intent intent, Bundle options) {
        // This overload passes the intent through without adding the new-task flag.
        super.startActivity(intent, options);
    }

    private void fixSamsungScreenLayout(Configuration conf) {
        // forces the normal screen layout on some older Samsung models
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB && Build.MANUFACTURER.toLowerCase().contains("samsung")) {
            String model = Build.MODEL.toLowerCase();
            if (model.contains("n7000") || model.contains("note") ||
                    model.contains("sgh-i717") ||
                    model.contains("shv-e160") ||
                    model.contains("sgh-t879")) {
                conf.screenLayout = Configuration.SCREENLAYOUT_SIZE_NORMAL;
                getResources().updateConfiguration(conf, getResources().getDisplayMetrics());
            }
        }
    }

    public final void logAppLaunchOnce() {
        // The flag is set only at the end of logAppLaunch, so a direct call to logAppLaunch also
        // suppresses later calls here.
        if (!appLaunchLogged) {
            logAppLaunch();
        }
    }

    public final void logAppLaunch() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        UsageEvent event = new UsageEvent("applaunch");
        event.set("appVersion", getAppVersion());
        event.set("system", getSystemInfo());
        event.set("screen", describeScreen(dm));
        event.set("tablet", this.tablet);
        if (this.tabletUpgrade) {
            event.set("tabletupgrade", true);
        }
        event.addTag("appLaunch");

        // log phone carrier
        TelephonyManager tm = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
        // The operator is added only when non-null. Phone types other than CDMA, GSM and SIP add
        // no "phone" field.
        if (tm != null) {
            String carrier = tm.getNetworkOperatorName();
            if (carrier != null) {
                event.set("operator", carrier);
            }
            switch (tm.getPhoneType()) {
                case TelephonyManager.PHONE_TYPE_CDMA:
                    event.set("phone", "cdma");
                    break;
                case TelephonyManager.PHONE_TYPE_GSM:
                    event.set("phone", "gsm");
                    break;
                case TelephonyManager.PHONE_TYPE_SIP:
                    event.set("phone", "sip");
                    break;
            }
        }
        event.submit();
        // Set after submit, so an exception while building the event leaves launches unlogged and
        // lets logAppLaunchOnce try again.
        appLaunchLogged = true;
    }

}
