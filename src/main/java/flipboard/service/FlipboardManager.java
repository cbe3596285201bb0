/*
 * Serves as the single hub of the app process. The constructor, which throws if called twice,
 * starts a background looper thread, loads the fonts, restores the user and device ids, registers
 * the remote JSON files kept in syncedSectionMap and schedules a refresh every five minutes. Other
 * code reaches it through the static instance to post work to the main or background handler,
 * switch the current UserSession, look up configured services and run database tasks inside
 * transactions. Activity start and stop calls drive a two-step background state, and further
 * methods decide when to show relogin, update, rate and limited-access dialogs and keep GCM
 * registration in step with the signed-in user.
 */
package flipboard.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gcm.GCMRegistrar;

import flipboard.activities.FirstRunActivity;
import flipboard.activities.FlipboardActivity;
import flipboard.activities.SettingsActivity;
import flipboard.app.FlipboardApplication;
import flipboard.app.StringIds;
import flipboard.gui.MessageToast;
import flipboard.gui.dialog.DialogBuilder;
import flipboard.gui.dialog.DialogListener;
import flipboard.io.Analytics;
import flipboard.io.Connectivity;
import flipboard.io.CookieStore;
import flipboard.io.FetchManager;
import flipboard.io.ImageLoader;
import flipboard.io.ImageRequest;
import flipboard.io.UsageEvent;
import flipboard.json.ApiResponse;
import flipboard.json.LayoutParser;
import flipboard.model.AccountData;
import flipboard.model.CategoryGroup;
import flipboard.model.ConfigService;
import flipboard.model.ContentGuideLanguage;
import flipboard.model.FeedItem;
import flipboard.model.ServerConfig;
import flipboard.model.SidebarData;
import flipboard.model.UserInfo;
import flipboard.service.audio.AudioManager2;
import flipboard.settings.Googlereader;
import flipboard.settings.Settings;
import flipboard.util.ActivityCallback;
import flipboard.util.AndroidUtil;
import flipboard.util.AppState;
import flipboard.util.HashUtil;
import flipboard.util.Log;
import flipboard.util.ObservableValue;
import flipboard.util.Observer;
import flipboard.util.Strings;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.UpdateManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class FlipboardManager extends FlapClient {
    /**
     * Set by the constructor, and a second construction throws, so static helpers such as
     * resolveName and createWithSso read this same object.
     */
    public static FlipboardManager instance;

    public static final Log serviceLog = Log.getLog("service");
    public static final Log locationLog = Log.getLog("location");

    public static final boolean isDebug = true;
    public static final boolean isChinaRelease = "release".equals("china");
    public static final boolean isBarnesDevice = Build.MANUFACTURER.startsWith("Barnes");
    public static final boolean isKindleDevice = Build.MODEL.startsWith("Kindle") || Build.MANUFACTURER.startsWith("Amazon");

    public static final boolean isEricssonDevice = Build.MANUFACTURER.contains("Ericsson");

    public static final boolean isNotBarnesOrKindle = !isBarnesDevice && !isKindleDevice;

    public static final boolean isNotKindleOrBarnes = !isKindleDevice && !isBarnesDevice;

    /**
     * These are lookup keys for getLocalizedString, not text. Before the strings file has loaded,
     * getLocalizedString returns the key itself, and that key then becomes the dialog text.
     */
    private static final String appUpdateAlertTitle = "AppUpdateAlertTitle";
    private static final String appUpdateAlertMessage = "AppUpdateAlertMessage";

    private static final String appUpdateRequiredAlertTitle = "AppUpdateRequiredAlertTitle";
    private static final String appUpdateRequiredAlertMessage = "AppUpdateRequiredAlertMessage";

    /**
     * Observers added through addObserver receive RESET_SECTIONS with the current section list, or
     * SOME_SECTIONS_NEED_UPDATING with a Boolean.
     */
    final ObservableValue eventBus;
    /**
     * A java.util.Timer runs its tasks one at a time on one thread, so the periodic refresh, the 2
     * s background check and the poll task never overlap one another.
     */
    public final Timer sharedTimer;
    /**
     * Holds the app settings file, "flipboard_settings". The uid, udid and tuuid are kept apart in
     * "uid-prefs" (see getUidPrefs).
     */
    public final SharedPreferences prefs;
    public Bundle savedState;
    public List<Section> savedSections;
    public boolean flipsterEnabled;
    public Bundle userSettingsCache;
    public List<ContentGuideLanguage> contentGuideLanguages;
    public ContentGuideLanguage defaultContentGuideLanguage;

    Context appContext;
    private File sharedDir;

    public final Typeface fontThin;
    public final Typeface fontLight;
    public final Typeface fontNormal;
    public final Typeface fontMedium;
    public final Typeface fontBold;

    public final Typeface fontGeorgiaRegular;
    public final Typeface fontGeorgiaItalic;
    public final Typeface fontGeorgiaBold;
    public final Typeface fontGeorgiaBoldItalic;

    /**
     * This map is static, so it keeps the typefaces put in by the latest construction. Keys such
     * as "boldSerif" map to the matching font fields.
     */
    public final static HashMap typefaceByName = new HashMap<>();

    /**
     * Set from the device's network state at construction and when the background timeout fires;
     * onSyncFinished sets it to true.
     */
    boolean networkReady;

    private Connectivity socialIntegration;
    private FetchManager networkManager;
    private ImageLoader imageLoader;

    private Thread mainThread;
    private Handler mainHandler;

    boolean configLoaded;

    boolean hockeyRegistered;
    boolean hockeyCrashChecked;

    UserSession currentUser;
    TagManager dataSync;

    public Location lastLocation;

    private SQLiteDatabase database;

    boolean onboardingDone;

    boolean backgrounded;

    private final DataFetcher fetcher;

    /**
     * Maps a service id to its ConfigService. getConfigService adds a placeholder for any unknown
     * id it is asked about, so hasService returns true for that id afterwards.
     */
    ConcurrentHashMap serviceMap = new ConcurrentHashMap();

    List serviceList = new ArrayList();

    ServerConfig serverConfig;
    /**
     * Marked volatile because getLocalizedString reads it from any thread. Once it is set, lookups
     * return the loaded strings instead of echoing the key.
     */
    volatile ApiResponse apiResponse;
    SidebarData sidebarData;
    private ServiceRegistry serviceRegistry;
    private FeedItem currentItem;

    private Analytics pushManager;
    boolean reloginPending;
    private Intent pendingIntent;

    /**
     * The first three characters of deviceUdid (fewer if it is shorter), read as hex, so the value
     * lies between 0 and 4095. For example, a udid starting "a3f" gives 2623.
     */
    private int deviceHashPrefix;
    private String deviceUdid;

    private String trackingUuid;
    public ActivityCallback activityCallback;

    /**
     * Set while the 2 s background check is pending. onBackgroundTimeout acts only while this is
     * non-null, so a start that cancels it also stops a check that is already running from taking
     * effect.
     */
    private TimerTask backgroundTimer;
    /**
     * Set while the app is backgrounded and its poll task is pending. onForeground requires this
     * to be non-null before it brings the app back.
     */
    private TimerTask suspendTimer;
    /**
     * Counts activities started but not yet stopped. Reaching 0 is what schedules the background
     * check.
     */
    private int activityCounter;
    private FlipboardActivity currentActivity;

    /**
     * Changed by getDeviceInfo, endUiBlock and endUiBlocks, and nothing clamps it, so each
     * increment needs a matching decrement on the UI thread.
     */
    private int uiBlockCount;

    public boolean isActive = true;
    int launchCount = 0;
    /**
     * Maps a file name to its RemoteResource. A Collections.synchronizedMap must have its lock
     * held while it is iterated, which is why every loop over its values runs in a synchronized
     * block.
     */
    final Map syncedSectionMap = Collections.synchronizedMap(new HashMap());

    MessageToast toaster;
    private AudioManager2 audioManager;
    AdManager adManager;

    private boolean syncPending;
    private int pushCount;
    /**
     * Goes from false to true when a mark-read request starts in queueSaveItem, so only one such
     * request is sent at a time; queueSaveItem itself never resets it.
     */
    AtomicBoolean pendingAlertFlag = new AtomicBoolean(false);
    /**
     * Maps an item id to a FeedItem waiting to be marked read. Queuing the same id again replaces
     * the earlier entry.
     */
    Map pendingUpdatedServices = new ConcurrentHashMap();
    private File filesDir;
    private String installedVersion;
    /**
     * Written by the background thread once its looper runs. The constructor spins on it, and
     * volatile makes that write visible to the waiting thread.
     */
    volatile Handler uiHandler;
    /**
     * A comma-separated list of tags in the form "1_<n>", built up by addRateTag.
     */
    private String ticketTokens;

    private AppState appState;

    /**
     * Asks every registered remote file to refresh, unless Connectivity is paused. The map lock is
     * held across the refresh calls.
     */
    static void refreshResources(FlipboardManager flipboardManager) {
        if(!Connectivity.instance.isPaused()) {
            synchronized(flipboardManager.syncedSectionMap) {
                for(Iterator extIt = flipboardManager.syncedSectionMap.values().iterator(); extIt.hasNext(); ) {
                    RemoteResource externalResource = (RemoteResource)extIt.next();
                    externalResource.refresh();
                }
            }
        }
    }

    /**
     * Creates the toast helper on first use with the app context and reuses it after that.
     */
    static MessageToast getToaster(FlipboardManager flipboardManager) {
        if(flipboardManager.toaster == null) {
            flipboardManager.toaster = new MessageToast(flipboardManager.appContext);
        }
        return flipboardManager.toaster;
    }

    /**
     * The order of steps matters here. uiHandler must exist before StartupTask is posted to it
     * near the end. The ids must be known before setCurrentUser writes them to uid-prefs. new
     * Handler() binds to the constructing thread's looper, and that same thread becomes the one
     * isMainThread checks for.
     */
    public FlipboardManager(Context context) {
        super(context.getApplicationContext(), new CookieStore(context.getApplicationContext().getFilesDir(), "cookies.json"));
        // This check runs after the FlapClient constructor has already run, so a second
        // construction fails only once the parent constructor is done.
        if(instance != null)
            throw new IllegalStateException("More than one MainApp instance!");
        instance = this;
        eventBus = new ObservableValue(this);
        sharedTimer = new SharedTimer(this, "shared-timer");
        prefs = context.getSharedPreferences("flipboard_settings", Context.MODE_PRIVATE);
        // A stored code such as "US" becomes "us". isChinaLocale compares against this lowercase
        // form.
        String currentLanguage = prefs.getString("country_code", null);
        if(currentLanguage != null) {
            countryCode = currentLanguage.toLowerCase();
        }
        // The background thread is started before appContext and the other fields are set.
        new ServiceThread(this, "background-tasks").start();
        // The background thread sets uiHandler once its looper is ready.
        while(uiHandler == null)
            Thread.yield();
        appContext = context;
        filesDir = context.getApplicationContext().getFilesDir();
        sharedDir = new File(filesDir, "shared");
        if(!sharedDir.exists()) {
            sharedDir.mkdirs();
        }
        AssetManager assets = context.getApplicationContext().getAssets();
        fontThin = Typeface.createFromAsset(assets, "fonts/HelveticaNeueLTW1G-ThCn.otf");
        fontLight = Typeface.createFromAsset(assets, "fonts/HelveticaNeueLTW1G-LtCn.otf");
        fontNormal = Typeface.createFromAsset(assets, "fonts/HelveticaNeueLTW1G-Cn.otf");
        fontMedium = Typeface.createFromAsset(assets, "fonts/HelveticaNeueLTW1G-MdCn.otf");
        fontBold = Typeface.createFromAsset(assets, "fonts/HelveticaNeueLTW1G-BdCn.otf");
        fontGeorgiaRegular = Typeface.createFromAsset(assets, "fonts/GeorgiaPro-Regular.otf");
        fontGeorgiaItalic = Typeface.createFromAsset(assets, "fonts/GeorgiaPro-Italic.otf");
        fontGeorgiaBold = Typeface.createFromAsset(assets, "fonts/GeorgiaPro-Bold.otf");
        fontGeorgiaBoldItalic = Typeface.createFromAsset(assets, "fonts/GeorgiaPro-BoldItalic.otf");
        typefaceByName.put("thin", fontThin);
        typefaceByName.put("light", fontLight);
        typefaceByName.put("normal", fontNormal);
        typefaceByName.put("medium", fontMedium);
        typefaceByName.put("bold", fontBold);
        typefaceByName.put("normalSerif", fontGeorgiaRegular);
        typefaceByName.put("normalItalicSerif", fontGeorgiaItalic);
        typefaceByName.put("boldSerif", fontGeorgiaBold);
        typefaceByName.put("boldItalicSerif", fontGeorgiaBoldItalic);
        // The network state is sampled once here and updated later by onBackgroundTimeout and
        // onSyncFinished.
        networkReady = !AndroidUtil.isNetworkUnavailable(context);
        socialIntegration = new Connectivity(context);
        Connectivity.init();
        // ServiceStateListener is attached to this Connectivity object, not to
        // Connectivity.instance.
        socialIntegration.addObserver(new ServiceStateListener(this));
        networkManager = new FetchManager(context);
        networkManager.start();
        imageLoader = new ImageLoader(context);
        imageLoader.init();
        // Taken together with mainHandler from the calling thread, which the rest of the class
        // treats as the main thread.
        mainThread = Thread.currentThread();
        mainHandler = new Handler();
        String s = null;
        File propsFile = new File(filesDir, "flip.props");
        // When flip.props exists, it takes priority over uid-prefs as the source of the uid, udid
        // and tuuid.
        if(propsFile.exists()) {
            try {
                BufferedInputStream propsIn = new BufferedInputStream(new FileInputStream(new File(filesDir, "flip.props")), 256);
                try {
                    Properties flipProps = new Properties();
                    flipProps.load(propsIn);
                    s = flipProps.getProperty("uid");
                    deviceUdid = flipProps.getProperty("udid");
                    trackingUuid = flipProps.getProperty("tuuid");
                } finally {
                    propsIn.close();
                }
            } catch(IOException e) {
                Log.main.warning("Failed to load props file: %-E", new Object[]{
                    e
                });
            }
            // The file is deleted even when reading it failed, so it is read at most once.
            if(!propsFile.delete()) {
                Log.main.warning("failed to delete %s", new Object[]{
                    propsFile
                });
            }
        }
        // uid-prefs is used only when no uid came from flip.props. A props file that had a udid
        // but no uid therefore has its udid and tuuid overwritten from uid-prefs.
        if(s == null) {
            SharedPreferences uidPrefs = getUidPrefs();
            s = uidPrefs.getString("uid", null);
            deviceUdid = uidPrefs.getString("udid", null);
            trackingUuid = uidPrefs.getString("tuuid", null);
            // A stored udid equal to this fixed value is treated as invalid. It is replaced by a
            // fresh hash of the device id and written back at once.
            if(deviceUdid != null && deviceUdid.equals("41e29575c7361b2924f701502ca6d932b45b9e51")) {
                deviceUdid = HashUtil.hash(AndroidUtil.getDeviceId(context.getApplicationContext()));
                uidPrefs.edit().putString("udid", deviceUdid).commit();
                Log.main.warning("invalid udid detected, resetting to %s", new Object[]{
                    deviceUdid
                });
            }
        }
        // When there is still no udid, a hash of the device id is used. It is not saved here;
        // setCurrentUser below writes it to uid-prefs.
        if(deviceUdid == null)
            deviceUdid = HashUtil.hash(AndroidUtil.getDeviceId(context.getApplicationContext()));
        // parseInt with radix 16 throws NumberFormatException if the first three characters are
        // not hex digits. A udid of one or two characters uses that many digits.
        deviceHashPrefix = Integer.parseInt(deviceUdid.substring(0, Math.min(deviceUdid.length(), 3)), 16);
        // "0" is the anonymous session: runCounts skips it, and the tracking-id rule in
        // setCurrentUser checks for it.
        if(s == null)
            s = "0";
        AndroidUtil.displayMetrics = context.getResources().getDisplayMetrics();
        // Builds the locale key from both the language alone and the full locale string of the
        // default Locale.
        localeKey = localeCode(Locale.getDefault().getLanguage(), Locale.getDefault().toString());
        dataSync = new TagManager();
        // Each call registers a RemoteResource under its file name and attaches a listener. The
        // same name always maps to the same resource, so later refreshes and reloads cover all of
        // these files.
        loadResource("config.json", new ConfigLoadListener(this));
        loadResource("services.json", new ServicesLoadListener(this));
        loadResource("dynamicStrings.json", new StringsLoadListener(this));
        loadResource("hints.json", new HintsLoadListener(this));
        loadResource("contentGuide.json", new ContentGuideLoadListener(this));
        // This file is registered without a listener, so refreshResources and releaseCaches
        // include it even though nothing here reacts when it loads.
        loadResource("externalLibraryFeeds.json", null);
        // The first refresh runs after 60000 ms (1 min), then one runs every 300000 ms (5 min).
        sharedTimer.schedule(new PeriodicRefreshTask(this), 60000L, 300000L);
        // Location is tracked only when the user has opted in. Both providers report on every
        // change (0 ms, 0 m), and lastLocation starts as the better of their last known fixes.
        if(prefs.getBoolean("track_location", false)) {
            LocationManager locationManager = (LocationManager)appContext.getSystemService(Context.LOCATION_SERVICE);
            LocationUpdateListener locationListener = new LocationUpdateListener(this, locationManager);
            locationManager.requestLocationUpdates("network", 0L, 0.0F, locationListener);
            locationManager.requestLocationUpdates("gps", 0L, 0.0F, locationListener);
            lastLocation = AndroidUtil.betterLocation(locationManager.getLastKnownLocation("network"), locationManager.getLastKnownLocation("gps"));
        }
        // Besides making the session current, setCurrentUser writes the uid, udid and tuuid to
        // uid-prefs, so the ids worked out above persist from here on.
        setCurrentUser(new UserSession(s));
        // Runs on the background thread that uiHandler belongs to, not on the main thread.
        uiHandler.post(new StartupTask(this));
        pushManager = new Analytics(context);
        pushManager.start();
        fetcher = new DataFetcher(context);
        LocaleChangeReceiver localeReceiver = new LocaleChangeReceiver(this);
        IntentFilter localeFilter = new IntentFilter();
        localeFilter.addAction("android.intent.action.LOCALE_CHANGED");
        // The locale receiver is registered on appContext, while the screen receiver below is
        // registered on the passed context.
        appContext.registerReceiver(localeReceiver, localeFilter);
        IntentFilter screenReceiver = new IntentFilter("android.intent.action.SCREEN_ON");
        screenReceiver.addAction("android.intent.action.SCREEN_OFF");
        screenReceiver.addAction("android.intent.action.USER_PRESENT");
        context.registerReceiver(new ScreenStateReceiver(this), screenReceiver);
    }

    /**
     * Despite its name, this adds one UI block. Each call needs a later endUiBlock; assertUiThread
     * only logs when called off the UI thread, so a wrong-thread call still changes the count.
     */
    public final void getDeviceInfo() {
        assertUiThread();
        uiBlockCount++;
    }

    public final void endUiBlock() {
        assertUiThread();
        uiBlockCount--;
    }

    /**
     * Undoes count blocks at once. For example, after three getDeviceInfo calls, endUiBlocks(3)
     * brings the count back to 0.
     */
    public final void endUiBlocks(int count) {
        assertUiThread();
        uiBlockCount -= count;
    }

    public final int getUiBlockCount() {
        assertUiThread();
        return uiBlockCount;
    }

    public final void setPendingIntent(Intent intent) {
        pendingIntent = intent;
    }

    public final Intent getPendingIntent() {
        return pendingIntent;
    }

    /**
     * Drops the loaded strings, reloads every remote file and resets the sync registry, creating
     * the registry first if needed.
     */
    public final void resetSession() {
        apiResponse = null;
        releaseCaches();
        getSyncManager().reset();
    }

    public final boolean isChinaLocale() {
        return countryCode != null && countryCode.equals("cn");
    }

    public final boolean isMainThread() {
        return Thread.currentThread() == mainThread;
    }

    /**
     * Handler.post returns false when the main looper is quitting. In that case the runnable runs
     * immediately on the caller's thread instead of being lost.
     */
    public final void postToMain(Runnable runnable) {
        if(!mainHandler.post(runnable)) {
            Log.main.warning("post failed, executing runnable directly", new Object[0]);
            runnable.run();
        }
    }

    /**
     * Unlike postToMain and postToMainAfter, there is no fallback here: if the post fails, the
     * runnable never runs.
     */
    public final void postToMainDelayed(Runnable runnable, long l) {
        mainHandler.postDelayed(runnable, l);
    }

    /**
     * On the main thread the runnable runs synchronously before this returns; from any other
     * thread it is queued.
     */
    public final void runOnMainThread(Runnable runnable) {
        if(isMainThread())
            runnable.run();
        else
            postToMain(runnable);
    }

    /**
     * Takes its arguments in the opposite order to postToMainDelayed. If the post fails, it runs
     * the runnable at once without any delay.
     */
    public final void postToMainAfter(long l, Runnable runnable) {
        if(!mainHandler.postDelayed(runnable, l)) {
            Log.main.warning("post failed, executing runnable directly", new Object[0]);
            runnable.run();
        }
    }

    /**
     * Queues the runnable on the background looper thread started by the constructor, even though
     * the name says UI.
     */
    public final void postToUi(Runnable runnable) {
        uiHandler.post(runnable);
    }

    public final void postToUiDelayed(int i, Runnable runnable) {
        uiHandler.postDelayed(runnable, i);
    }

    public final void setAppState(AppState state) {
        appState = state;
    }

    /**
     * All three update checks return false until setAppState has supplied a state.
     */
    public final boolean isUpdateRequired() {
        return appState != null && appState.updateRequired;
    }

    public final boolean hasUpdateAvailable() {
        return appState != null && appState.hasUpdate();
    }

    public final boolean isUpdateOptional() {
        return appState != null && appState.updateOptional;
    }

    /**
     * isFirstLaunch defaults to false, so the first-run flow happens only after startFirstRun has
     * set the flag; this method clears it again.
     */
    public final void markFirstLaunchDone() {
        prefs.edit().putBoolean("do_first_launch", false).commit();
    }

    public final boolean isFirstLaunch() {
        return prefs.getBoolean("do_first_launch", false);
    }

    /**
     * Both the server config and the user's own setting must allow notifications. The user setting
     * defaults to true when it was never set.
     */
    public final boolean shouldShowNotifications() {
        return getUserSettings().enableNotifications && prefs.getBoolean("show_notifications", true);
    }

    public final boolean isFreezeFeeds() {
        boolean freezeFeeds = prefs.getBoolean("freeze_feeds", false);
        return freezeFeeds;
    }

    /**
     * Replacing the current item also empties userSettingsCache, so it is rebuilt on next use.
     */
    public final void setCurrentItem(FeedItem feedItem) {
        currentItem = feedItem;
        userSettingsCache = null;
    }

    public final FeedItem getAccountConfig() {
        return currentItem;
    }

    public final void clearAccountConfig() {
        currentItem = null;
    }

    /**
     * Only a cover-stories section gets the item. If an item is set, section must not be null.
     */
    public final FeedItem getCurrentItemFor(Section section) {
        if(currentItem != null && section.isCoverStories())
            return currentItem;
        return null;
    }

    public final void addObserver(Observer observer) {
        eventBus.addObserver(observer);
    }

    public final void removeObserver(Observer observer) {
        eventBus.removeObserver(observer);
    }

    /**
     * Returns the live list of the current session. The constructor always installs a session, so
     * currentUser is never null here.
     */
    public final List getSectionList() {
        return currentUser.sections;
    }

    /**
     * An empty map sends no request. The keys are copied into a list and the whole map is handed
     * to the callback, together with the start time.
     */
    public final void fetchByKeys(Map map) {
        if(map.size() > 0) {
            final long startTime = System.currentTimeMillis();
            manager.fetchData(new ArrayList(map.keySet()), new KeyedDataCallback(this, map, startTime));
        }
    }

    public final void fetchData(List categoryGroup, DataCallback dataCallback) {
        fetcher.fetch(categoryGroup, dataCallback);
    }

    public FlapRequest2 createAccount(String username, String password, String email, String realName, String image, Observer observer) {
        // The observer is wrapped in AccountCreateCallback and sent through the FlapClient
        // overload for the current session.
        return createAccount(currentUser, username, password, email, realName, image, new AccountCreateCallback(this, observer));
    }

    public final FlapRequest2 createWithSso(String serviceId, Observer observer) {
        // Reads the session through the static instance, which is this same object, since only one
        // can be constructed.
        UserSession user = FlipboardManager.instance.currentUser;
        CreateWithSsoCallback callback = new CreateWithSsoCallback(this, observer);
        CreateWithSsoTask task = new CreateWithSsoTask(this, user);
        return task.configure(serviceId, callback);
    }

    public final FlapRequest2 updateProfile(String name, String description, Observer observer) {
        UserSession user = currentUser;
        AccountUpdateCallback callback = new AccountUpdateCallback(this, observer);
        UpdateProfileTask task = new UpdateProfileTask(this, user);
        return task.startUpdate(name, description, callback);
    }

    public final FlapRequest2 login(String username, String email, boolean whatever, Observer observer) {
        UserSession user = currentUser;
        LoginCallback callback = new LoginCallback(this, observer);
        LoginTask loginTask = new LoginTask(this, user);
        // The fourth argument to LoginTask.login is always false here.
        return loginTask.login(username, email, whatever, false, callback);
    }

    /**
     * The new session is made current before its sync starts, so RESET_SECTIONS fires first and
     * SyncEventListener reports later to observer.
     */
    public final void switchToUser(UserInfo account, Observer observer) {
        UserSession newUser = new UserSession(String.valueOf(account.uid));
        newUser.updateAccounts(account.services, account.otherServices);
        setCurrentUser(newUser);
        newUser.syncWithListener(new SyncEventListener(this, observer));
    }

    /**
     * Creates a resource only the first time a name is seen; later calls return that same object.
     * Each non-null listener is added, so loading "config.json" twice with two listeners leaves
     * both attached.
     */
    public final RemoteResource loadResource(String s, ResourceLoadListener resourceLoadListener) {
        RemoteResource externalResource;
        synchronized(syncedSectionMap) {
            externalResource = (RemoteResource)syncedSectionMap.get(s);
            if(externalResource == null) {
                externalResource = new RemoteResource(s);
                syncedSectionMap.put(s, externalResource);
            }
        }
        if(resourceLoadListener != null)
            externalResource.addListener(resourceLoadListener);
        return externalResource;
    }

    public final File getImageCacheDir() {
        return sharedDir;
    }

    /**
     * Deletes each entry directly under the shared image directory; the directory itself stays.
     */
    public final void clearImageCache() {
        for(String oldImage : sharedDir.list()) {
            new File(sharedDir, oldImage).delete();
        }
    }

    /**
     * Reloads every registered remote file while holding the map lock. resetSession and
     * setFlipsterEnabled call this.
     */
    private void releaseCaches() {
        synchronized(syncedSectionMap) {
            for(Iterator extIt = syncedSectionMap.values().iterator(); extIt.hasNext(); ) {
                RemoteResource externalResource = (RemoteResource)extIt.next();
                externalResource.reload();
            }
        }
    }

    /**
     * Updates the accounts of the current session, then looks for an account matching service. The
     * result is only ever passed to observer; the method itself always returns null.
     */
    public final Section resolveSection(String service, UserInfo account, Observer observer) {
        currentUser.updateAccounts(account.services, account.otherServices);
        AccountData dService = null;
        boolean failedMagazine = false;
        if(account.services != null) {
            Iterator primaryIt = account.services.iterator();
            while(primaryIt.hasNext()) {
                AccountData account1 = (AccountData)primaryIt.next();
                if(account1.service != null && account1.service.equals(service)) {
                    dService = account1;
                    break;
                }
            }
            // otherServices is searched only when services was non-null and had no match, so it
            // must be non-null in that case.
            if(dService == null) {
                primaryIt = account.otherServices.iterator();
                while(primaryIt.hasNext()) {
                    AccountData account1 = (AccountData)primaryIt.next();
                    if(account1.service != null && account1.service.equals(service)) {
                        dService = account1;
                        failedMagazine = true;
                        break;
                    }
                }
            }
        }
        if(dService != null) {
            Object section;
            // For example, a match found in otherServices, or a service whose config has enabled
            // false, gives observer null. A match in services that is enabled replaces the section
            // and passes the new one.
            if(failedMagazine) {
                section = null;
            } else if(getConfigService(dService.service) != null && !getConfigService(dService.service).enabled) {
                section = null;
            } else {
                section = currentUser.replaceSection(new Section(dService));
            }
            // When no account matches at all, observer is never called.
            observer.onEvent(this, section, null);
        }
        return null;
    }

    /**
     * Does nothing if the current session has no account for serviceName. Otherwise it removes the
     * account and its sections locally, clears that service's settings, asks the server to remove
     * it and records a "logout" event with the elapsed time.
     */
    public final void removeAccountsFor(String serviceName) {
        long startTime = System.currentTimeMillis();
        Account account = currentUser.findAccount(serviceName);
        if(account != null) {
            currentUser.removeAccounts(Collections.singletonList(account));
            currentUser.removeSectionsForService(serviceName);
            // The settings class name is built by capitalising the first letter, so "twitter"
            // becomes "flipboard.settings.Twitter".
            String subName = Strings.format("flipboard.settings.%s%s", new Object[]{
                serviceName.substring(0, 1).toUpperCase(), serviceName.substring(1)
            });
            try {
                Class common = Class.forName(subName);
                Settings.getPrefsFor(common).edit().clear().commit();
            } catch(ClassNotFoundException e) {
                // not every service has a settings class
            }
            if(serviceName.equals("googlereader"))
                prefs.edit().remove("show_google_reader_options_popup").commit();
            FlapClient self = getSelf();
            UserSession user = currentUser;
            (new RemoveServiceTask(self, user)).execute(serviceName);
            UsageEvent.record("logout", null, System.currentTimeMillis() - startTime, serviceName, null, null, null);
        }
    }

    /**
     * Goes through startFirstRun with no activity, so the first-run screen is started from the
     * application context.
     */
    public final void resetUserByFlap() {
        serviceLog.warning("User reset by flap", new Object[0]);
        startFirstRun(null);
    }

    /**
     * do_first_launch is set before the current activity finishes and the quit broadcast goes out.
     * FLAG_ACTIVITY_NEW_TASK is needed when starting from the application context.
     */
    public final void startFirstRun(FlipboardActivity flipboardActivity) {
        // Holds the activity, or null. The intent uses the activity as its context when one is
        // given, and otherwise appContext.
        Context context = flipboardActivity;
        prefs.edit().putBoolean("do_first_launch", true).commit();
        if(flipboardActivity != null)
            flipboardActivity.finish();
        sendQuitBroadcast();
        Intent intent = new Intent(flipboardActivity == null ? appContext : context, FirstRunActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appContext.startActivity(intent);
    }

    /**
     * The callback runs at most once: it is cleared in finally, even when it throws. Without a
     * callback, an error toast is shown on the main thread.
     */
    public final void quitToFirstRun() {
        if(activityCallback != null) {
            try {
                activityCallback.call(null);
            } finally {
                activityCallback = null;
            }
        } else {
            runOnMainThread(new ErrorToastRunnable(this));
        }
    }

    public final void sendQuitBroadcast() {
        Intent intent = new Intent();
        intent.setAction("flipboard.app.QUIT");
        appContext.sendBroadcast(intent);
    }

    /**
     * Only one relogin prompt can be open at a time. A null service, or a prompt already pending,
     * returns at once.
     */
    public final void promptRelogin(String service) {
        if(service == null || reloginPending)
            return;
        ConfigService configService = getConfigService(service);
        // Set even when no activity is current and no dialog is shown, so further prompts stay
        // blocked until onAccountChanged clears the flag.
        reloginPending = true;
        FlipboardActivity activity = currentActivity;
        if(activity != null) {
            DialogBuilder builder = new DialogBuilder();
            builder.setTitle(Strings.format(appContext.getString(StringIds.reloginTitle), new Object[]{
                configService.getName()
            }));
            builder.setMessage(Strings.format(appContext.getString(StringIds.reloginMessage), new Object[]{
                configService.getName()
            }));
            builder.setNegativeButtonRes(StringIds.cancelButton);
            builder.setPositiveButtonRes(StringIds.loginButton);
            builder.setListener(new LoginFragmentCallback(this, service, activity));
            builder.show(activity.getSupportFragmentManager(), "relogin");
        }
    }

    /**
     * Installs an anonymous "0" session loaded with the default sections.
     */
    public final void resetDefaultSection() {
        UserSession user = new UserSession("0");
        user.loadDefaults();
        setCurrentUser(user);
    }

    /**
     * Nothing in the if block runs when the same session object is passed again, but the id write
     * at the end always runs. A session with the same uid takes the place of the old one without
     * detaching it or changing its GCM registration.
     */
    public final void setCurrentUser(UserSession currentUser) {
        if(this.currentUser != currentUser) {
            boolean sameUid;
            if(this.currentUser != null) {
                UserSession previousUser = this.currentUser;
                sameUid = previousUser.uid.equals(currentUser.uid);
                if(!sameUid) {
                    // Requests of the previous session are cancelled. It is closed now, or checked
                    // again 500 ms later on the background thread while it still has writes
                    // pending.
                    detachUser(previousUser);
                    if(!previousUser.hasPendingWrites())
                        previousUser.close();
                    else
                        postToUiDelayed(500, new AccountSaveTask(this, previousUser));
                }
            } else {
                sameUid = false;
            }
            // The notification setting and the registration id are read before the switch, while
            // this.currentUser is still the previous session.
            boolean userWantsNotifications = shouldShowNotifications();
            String registrationId;
            boolean userWasRegistered;
            if(!sameUid) {
                registrationId = GCMRegistrar.getRegistrationId(appContext);
                // unregisterGcm builds its server task from this.currentUser, which has not been
                // reassigned yet, so the old user's registration is the one removed. That happens
                // only when the new session is also logged in.
                if(this.currentUser != null && this.currentUser.isLoggedIn() && userWantsNotifications) {
                    if(registrationId != null && !registrationId.equals("") && currentUser.isLoggedIn()) {
                        unregisterGcm(appContext, registrationId);
                        userWasRegistered = true;
                    } else {
                        refreshGcm(registrationId);
                        userWasRegistered = false;
                    }
                } else {
                    userWasRegistered = false;
                }
            } else {
                userWasRegistered = false;
                registrationId = null;
            }
            // The GCM steps above must come before this line and the re-registration below after
            // it, because each one acts on whichever session is current at that moment.
            this.currentUser = currentUser;
            if(!sameUid && userWantsNotifications) {
                // For example, when the old user "123" had id "R" and the new user "456" is logged
                // in, "R" is removed for 123 above and registered for 456 here, reusing the same
                // device id.
                if(userWasRegistered)
                    startGcmRegistration(appContext, registrationId);
                else
                    registerGcm(registrationId);
            }
            // When the user has turned notifications off, the device registration is dropped. With
            // the same uid, registrationId is null, and refreshGcm returns at once.
            if(!userWantsNotifications) {
                refreshGcm(registrationId);
            }
            notifySectionsReset();
            // Each session that becomes current gets its own AccountEventHandler.
            currentUser.addObserver(new AccountEventHandler(this));
        }
        SharedPreferences uidPrefs = getUidPrefs();
        // a new tracking id when there is none or when switching from a signed-in user to the anonymous one
        boolean shouldGenerateTrackingUuid = trackingUuid == null || "0".equals(this.currentUser.uid) && !"0".equals(uidPrefs.getString("uid", null));
        if(shouldGenerateTrackingUuid) {
            trackingUuid = UUID.randomUUID().toString();
        }
        // These ids are read back by the next construction when flip.props is absent.
        uidPrefs.edit().putString("uid", this.currentUser.uid).putString("udid", deviceUdid).putString("tuuid", trackingUuid).commit();
    }

    /**
     * Clearing currentItem here means a cover-stories item never carries over to a different
     * section list.
     */
    final void notifySectionsReset() {
        currentItem = null;
        eventBus.notifyObservers(ManagerEvent.RESET_SECTIONS, currentUser.sections);
    }

    final void notifySomeSectionsNeedUpdating(boolean flag) {
        eventBus.notifyObservers(ManagerEvent.SOME_SECTIONS_NEED_UPDATING, Boolean.valueOf(flag));
    }

    /**
     * Skipped for the anonymous "0" session. Otherwise AccountRowCounter runs against the
     * "sections", "accounts" and "userstate" tables, each in its own transaction.
     */
    final void runCounts(UserSession userSession) {
        if(!userSession.uid.equals("0")) {
            String strings[] = new String[3];
            strings[0] = "sections";
            strings[1] = "accounts";
            strings[2] = "userstate";
            String s;
            for(int i = 0; i < 3; i++) {
                s = strings[i];
                runTask(s, new AccountRowCounter(this, userSession));
            }

        }
    }

    public final Context getContext() {
        return appContext;
    }

    public final UserSession getUser() {
        return currentUser;
    }

    public final String getUdid() {
        return deviceUdid;
    }

    public final String getTrackingUuid() {
        return trackingUuid;
    }

    public final int getDeviceHash() {
        return deviceHashPrefix;
    }

    public final FetchManager getNetworkManager() {
        return networkManager;
    }

    public final CookieStore getCookieStore() {
        // The cookieStore field is typed in FlapClient; the constructor passes it a CookieStore
        // backed by "cookies.json".
        return (CookieStore)cookieStore;
    }

    public FlapRequest2 compose(String oid, String message, String serviceName, List targets, String url, ServiceCallback servicecallback) {
        return compose(currentUser, oid, message, serviceName, targets, url, servicecallback);
    }

    /**
     * Builds the upload task for the current session; abyte0, s and i are passed to startUpload
     * unchanged.
     */
    public final void uploadAvatar(byte abyte0[], String s, long i, ServiceCallback servicecallback) {
        UserSession user = currentUser;
        UploadAvatarTask task = new UploadAvatarTask(this, user);
        task.startUpload(abyte0, s, i, servicecallback);
    }

    public final void shortenUrl(String s, ServiceCallback servicecallback) {
        UserSession user = currentUser;
        ShortenUrlRequest request = new ShortenUrlRequest(this, user);
        request.startShorten(s, servicecallback);
    }

    public final void reserveUrl(ServiceCallback servicecallback) {
        UserSession user = currentUser;
        ReserveUrlRequest request = new ReserveUrlRequest(this, user);
        request.startReserve(servicecallback);
    }

    public final void checkUsername(String s, ServiceCallback servicecallback) {
        UserSession user = currentUser;
        CheckUsernameTask checkusernametask = new CheckUsernameTask(this, user);
        checkusernametask.execute(s, servicecallback);
    }

    /**
     * Synchronized on this object and returns it; callers use it to reach FlapClient request
     * methods.
     */
    public final synchronized FlapClient getSelf() {
        return this;
    }

    /**
     * Until the config has loaded, every call returns a new default ServerConfig, so changes made
     * to it are not kept.
     */
    public final ServerConfig getUserSettings() {
        if(!configLoaded) {
            return new ServerConfig();
        } else {
            return serverConfig;
        }
    }

    /**
     * Becomes true as soon as serverConfig is set, which can be before configLoaded is set.
     */
    public final boolean hasAccount() {
        return serverConfig != null;
    }

    public final boolean isOnboardingDone() {
        return onboardingDone;
    }

    /**
     * Only when both flags are set does this return a new list without "googlereader", "linkedin"
     * and "instagram". Otherwise it returns the list it was given.
     */
    public static List filterServices(List list) {
        if(isChinaRelease && isDebug) {
            ArrayList filtered = new ArrayList();
            Iterator it = list.iterator();
            while(it.hasNext()) {
                ConfigService service = (ConfigService)it.next();
                if(!service.id.equals("googlereader") && !service.id.equals("linkedin") && !service.id.equals("instagram"))
                    filtered.add(service);
            }
            return filtered;
        } else {
            return list;
        }
    }

    public final ConcurrentHashMap getServiceMap() {
        return serviceMap;
    }

    public final List<ConfigService> getServiceList() {
        return serviceList;
    }

    public final boolean hasService(String s) {
        boolean hasIt = false;
        if(s != null) {
            String key = String.valueOf(s);
            hasIt = serviceMap.containsKey(key);
        }
        return hasIt;
    }

    /**
     * A null id falls back to "twitter" with a warning. An unknown id gets a placeholder that has
     * only its id set, so callers always receive a non-null service.
     */
    public final ConfigService getConfigService(String s) {
        if(s == null) {
            serviceLog.warning("null service provided for getConfigService", new Object[0]);
            s = "twitter";
        }
        ConfigService service = (ConfigService)serviceMap.get(s);
        if(service == null) {
            service = new ConfigService();
            service.id = s;
            serviceMap.putIfAbsent(s, service);
        }
        return service;
    }

    /**
     * Lists each configured service whose id has an account in the current session. The order
     * follows the ConcurrentHashMap's iteration order.
     */
    public final List getLoggedInServices() {
        ArrayList services = new ArrayList();
        if(currentUser != null && serviceMap != null) {
            for(Iterator serviceIt = serviceMap.values().iterator(); serviceIt.hasNext(); ) {
                ConfigService service = (ConfigService)serviceIt.next();
                if(currentUser.findAccount(service.id) != null)
                    services.add(service);
            }
        } else {
            serviceLog.warning("User == null || serviceMap == null while trying to get logged in services", new Object[0]);
        }
        return services;
    }

    /**
     * Null gives null. Before the strings have loaded, the key itself comes back. After that, the
     * result is whatever the response returns, and no fallback to the key happens here.
     */
    public final String getLocalizedString(String s) {
        if(s == null) {
            return null;
        }
        if(apiResponse != null) {
            // Copies the volatile field into a local, so the check and the lookup use the same
            // object.
            ApiResponse api = apiResponse;
            if(api != null)
                return api.getString(s);
            return null;
        }
        return s;
    }

    public final void loadPopularSearches() {
        loadResource("popularSearches.json", new PopularSearchesLoadListener(this));
    }

    /**
     * Created empty on first use and kept afterwards.
     */
    public final SidebarData getSidebarData() {
        if(sidebarData == null) {
            sidebarData = new SidebarData();
        }
        return sidebarData;
    }

    /**
     * Created only when ads are enabled in the settings and the maximum heap is at least 49283072
     * bytes (47 MiB). Once created, the same manager is returned until releaseAds clears it.
     */
    public final AdManager getAds() {
        if(adManager == null && prefs.getBoolean("enable_ads", SettingsActivity.defaultEnableAds)
                && Runtime.getRuntime().maxMemory() >= 49283072L) {
            adManager = new AdManager(FlipboardApplication.instance);
        } else if(Runtime.getRuntime().maxMemory() < 49283072L) {
            UsageEvent event = new UsageEvent("event");
            event.set("id", "Ads Unsupported");
            event.set("memory", Long.valueOf(Runtime.getRuntime().maxMemory()));
            event.submit();
        }
        return adManager;
    }

    public final void releaseAds() {
        if(adManager != null) {
            adManager.destroyWebView();
            adManager = null;
        }
    }

    /**
     * Returns null while audio is disabled. Otherwise the player is created once.
     */
    public final AudioManager2 getAudioPlayer() {
        if(audioEnabled && audioManager == null) {
            audioManager = new AudioManager2(FlipboardApplication.instance);
        }
        return audioManager;
    }

    /**
     * The asset path is the build directory, then a prefix string from resources, then the file
     * name, for example "mainbuild/" + prefix + "firstLaunchSections.json".
     */
    public final CategoryGroup loadFirstLaunchSections()
        throws IOException
    {
        String fileName;
        if(isChinaRelease)
            fileName = appContext.getString(StringIds.firstLaunchPrefixChina);
        else
            fileName = appContext.getString(StringIds.firstLaunchPrefix);
        CategoryGroup group;
        String directory;
        if(isChinaRelease) {
            directory = "chinabuild/";
        } else {
            directory = "mainbuild/";
        }
        try {
            InputStream assetStream = appContext.getAssets().open(directory + fileName + "firstLaunchSections.json");
            try {
                group = (new LayoutParser(assetStream)).readCategoryGroup();
            } finally {
                assetStream.close();
            }
        } catch(IOException errorAssets) {
            // When the prefixed file is missing, the unprefixed file in the same directory is
            // tried. An IOException here propagates to the caller.
            InputStream assetStream = appContext.getAssets().open(directory + "firstLaunchSections.json");
            try {
                group = (new LayoutParser(assetStream)).readCategoryGroup();
            } finally {
                assetStream.close();
            }
        }
        return group;
    }

    /**
     * perform runs inside a transaction that commits only if perform returns normally. finish runs
     * after endTransaction even when perform throws, in which case the transaction rolls back.
     */
    public final void runTask(String tag, DatabaseTask dbTask) {
        SQLiteDatabase db = getDatabase();
        dbTask.database = db;
        dbTask.table = tag;
        db.beginTransaction();
        try {
            dbTask.perform();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            dbTask.finish();
        }
    }

    /**
     * Synchronized so that only one caller opens "users-v6.db"; the connection then stays open for
     * reuse.
     */
    private synchronized SQLiteDatabase getDatabase() {
        if(database != null) {
            return database;
        } else {
            database = (new DatabaseHelper(this, appContext, "users-v6.db")).getWritableDatabase();
            return database;
        }
    }

    public final boolean isReady() {
        return networkReady;
    }

    /**
     * Cancels a pending background check. If the app had already gone to the background, the
     * pending poll task is cancelled and onForeground runs while suspendTimer is still set, which
     * its guard needs.
     */
    public final synchronized void onActivityStarted(FlipboardActivity activity) {
        currentActivity = activity;
        if(backgroundTimer != null) {
            backgroundTimer.cancel();
            backgroundTimer = null;
        }
        if(suspendTimer != null) {
            suspendTimer.cancel();
            // A screen shown once the app is backgrounded brings it back.
            onForeground();
            suspendTimer = null;
        }
        activityCounter++;
    }

    /**
     * Stopping an activity that is not the current one leaves currentActivity as it is. A flush is
     * queued on the background thread on every stop.
     */
    public final synchronized void onActivityStopped(FlipboardActivity activity) {
        activityCounter--;
        if(activity == currentActivity)
            currentActivity = null;
        uiHandler.post(new FlushRunnable(this));
        // Any earlier timers are cancelled first, so at most one check is pending at a time.
        if(backgroundTimer != null) {
            backgroundTimer.cancel();
            backgroundTimer = null;
        }
        if(suspendTimer != null) {
            suspendTimer.cancel();
            suspendTimer = null;
        }
        // The 2 s check is scheduled only when no activity is left and the app is not already
        // backgrounded.
        if(activityCounter == 0 && !backgrounded) {
            sharedTimer.schedule((backgroundTimer = new BackgroundCheckTask(this)), 2000L);
        }
    }

    public final int getActivityCount() {
        return activityCounter;
    }

    /**
     * Acts only when the app is not yet backgrounded and the check is still pending;
     * onActivityStarted clears backgroundTimer, so a check racing a start does nothing.
     */
    final synchronized void onBackgroundTimeout() {
        if(!backgrounded && backgroundTimer != null) {
            backgrounded = true;
            backgroundTimer = null;
            // The network state is sampled again here; Connectivity is told about the background
            // only when a network is available.
            networkReady = !AndroidUtil.isNetworkUnavailable(FlipboardApplication.instance);
            if(networkReady) {
                Connectivity.instance.onBackground();
            }
            if(audioManager != null) {
                audioManager.pause();
            }
            // Once the app is backgrounded, audio is paused at once. PollTask follows after 20 s
            // on wifi or 10 s otherwise.
            sharedTimer.schedule((suspendTimer = new PollTask(this)), Connectivity.instance.isWifi() ? 20000L : 10000L);
        }
    }

    /**
     * Synchronized with the lifecycle methods, so the backgrounded flag and the timer fields
     * change together.
     */
    final synchronized void onForeground() {
        // The guard works the same way, using suspendTimer: only a start that finds the app
        // backgrounded, before it drops the suspend timer, brings the app back to the foreground.
        if(backgrounded && suspendTimer != null) {
            backgrounded = false;
            suspendTimer = null;
            if(Connectivity.instance.isConnected() && !Connectivity.instance.isPaused()) {
                // Analytics are flushed only when there is a connection that is not paused.
                // Connectivity is told about the foreground either way.
                Analytics.instance.flush(false);
            }
            Connectivity.instance.onForeground();
            if(adManager != null) {
                runOnMainThread(new DelayedAdsTask(this));
            }
            if(audioManager != null) {
                audioManager.togglePlayback();
            }
        }
    }

    /**
     * Null when no activity is current, for example between a stop and the next start.
     */
    public final Section getCurrentSection() {
        FlipboardActivity activity = currentActivity;
        return activity != null ? activity.getFeed() : null;
    }

    /**
     * Returns the localized form when one exists, otherwise the name itself. A null name gives
     * null.
     */
    public final String getLocalizedName(String localizedName) {
        if(localizedName == null)
            return null;
        return resolveName(localizedName, currentUser);
    }

    private SharedPreferences getUidPrefs() {
        return appContext.getSharedPreferences("uid-prefs", Context.MODE_PRIVATE);
    }

    /**
     * Only the "show_only_unread" setting of Googlereader is handled here; it is applied to each
     * "googlereader" section of the current session.
     */
    public final void onSettingChanged(Class klass, String key) {
        if(klass == Googlereader.class && key.equals("show_only_unread")) {
            Iterator iter = currentUser.getSectionsForService("googlereader").iterator();
            while(iter.hasNext()) {
                Section section = (Section)iter.next();
                section.setUseRemoteId(Googlereader.show_only_unread);
            }
        }
    }

    /**
     * Called with an item to queue it, or with a null item to flush the queue. An item that is
     * already read, or already queued, is ignored.
     */
    public final void queueSaveItem(Section section, FeedItem feedItem) {
        if(feedItem != null) {
            if(feedItem.unread && !feedItem.markReadQueued) {
                section.setMarkReadPending(true);
                feedItem.markReadQueued = true;
                pendingUpdatedServices.put(feedItem.id, feedItem);
            }
        } else if(section != null && !pendingUpdatedServices.isEmpty() && Connectivity.instance.isAvailable() && !Connectivity.instance.isRestricted()) {
            if(pendingAlertFlag.compareAndSet(false, true)) {
                // The queue is copied, so items queued while the request is running are not part
                // of it.
                Collection values = new ArrayList(pendingUpdatedServices.values());
                FlapClient scheduler = manager.getSelf();
                UserSession activeUser = currentUser;
                String activeSection = section.getSectionId();
                MarkReadListener listener = new MarkReadListener(this, values, section);

                if(values.size() > 0) {
                    (new MarkReadTask(scheduler, activeUser)).markRead(activeSection, values, listener);
                }
            }
        }
    }

    /**
     * instance must be a FlipboardActivity, because the dialogs are shown through its fragment
     * manager. At most one of the update alert and the rate prompt is shown per call.
     */
    public final void checkForAlerts(final Activity instance) {
        assertUiThread();
        if(!hockeyRegistered) {
            String packageName = instance.getPackageName();
            // The crash handler is registered only once per process.
            hockeyRegistered = true;
            CrashManager.register(instance, "YOUR_HOCKEYAPP_APP_ID", new CrashReportListener(this, packageName));
        }
        int launchCount = FlipboardApplication.getLaunchCount();
        ServerConfig userSettings = getUserSettings();
        long currentTime = System.currentTimeMillis();
        long lastRateTime = prefs.getLong("rate_time", 0L);
        int updateAlertCount = prefs.getInt("update_alert_count", 0);
        // A maxUpdateAlerts of 0 or less means no limit. For example, a max of 3 with 3 alerts
        // already shown blocks further update alerts.
        boolean updateAlertLimitReached = userSettings.maxUpdateAlerts > 0 && updateAlertCount >= userSettings.maxUpdateAlerts;
        long installedVersion = parseVersion(getVersionNumber());
        // The update alert shares "rate_time" with the rate prompt: at least 86400000 ms (24 h)
        // must have passed since either was last shown, and the launch count must exceed the
        // config minimum.
        if(!updateAlertLimitReached && lastRateTime < currentTime - 86400000L && launchCount > userSettings.minLaunchesForUpdateAlert) {
            String latestVersion = getUserSettings().latestVersion;
            boolean shouldPromptVersionUpdate = latestVersion != null && parseVersion(latestVersion) > installedVersion;
            if(shouldPromptVersionUpdate || isForcedUpdate(installedVersion)) {
                // The time and count are saved before the title and message are checked, so an
                // alert skipped for missing text still counts toward the limit.
                prefs.edit().putLong("rate_time", currentTime).putInt("update_alert_count", updateAlertCount + 1).commit();
                DialogBuilder builder = new DialogBuilder();
                builder.setListener(new UpdateDialogListener(this, instance));
                builder.setPositiveButtonRes(StringIds.updateButton);
                String title;
                String message;
                // A forced update gets no cancel button, while the optional alert below offers
                // one.
                if(isForcedUpdate(installedVersion)) {
                    title = getLocalizedString(appUpdateRequiredAlertTitle);
                    message = getLocalizedString(appUpdateRequiredAlertMessage);
                    UsageEvent event = new UsageEvent("user-notification");
                    event.set("reason", "update forced");
                    event.submit();
                } else {
                    title = getLocalizedString(appUpdateAlertTitle);
                    message = getLocalizedString(appUpdateAlertMessage);
                    builder.setNegativeButtonRes(StringIds.cancelButton);
                    UsageEvent event = new UsageEvent("user-notification");
                    event.set("reason", "update available");
                    event.submit();
                }
                if(title != null && message != null) {
                    builder.setTitle(title);
                    builder.setMessage(message);
                    FlipboardActivity dialogActivity = (FlipboardActivity)instance;
                    builder.show(dialogActivity.getSupportFragmentManager(), "upgrade");
                }
                // Returns whether or not the dialog appeared, so the rate prompt is never checked
                // on the same call.
                return;
            }
        }
        // Update checks are registered once per process and only in debuggable builds.
        if(!hockeyCrashChecked) {
            hockeyCrashChecked = true;
            if(AndroidUtil.isDebuggable(instance)) {
                String conn = "https://api1.hockeyapp.net/";
                UpdateManager.register(instance, conn, "YOUR_HOCKEYAPP_APP_ID");
            }
        }
        boolean showRateMePrompt = false;
        // A rate prompt needs a rate URL and a positive minimum launch count in the config.
        if(userSettings != null && userSettings.rateUrl != null && userSettings.rateMinLaunches > 0) {
            showRateMePrompt = true;
        }
        if(showRateMePrompt) {
            String rateState = prefs.getString("rate_state", null);
            int rateLaunch = prefs.getInt("rate_launch", 0);
            // A "yes" or "no" answer ends the prompts for good.
            if(rateState != null && (rateState.equals("no") || rateState.equals("yes"))) {
                showRateMePrompt = false;
            } else if(lastRateTime == 0L) {
                showRateMePrompt = false;
                prefs.edit().putInt("rate_launch", FlipboardApplication.getLaunchCount()).putLong("rate_time", currentTime).commit();
            } else if(rateState != null && rateState.equals("later") && currentTime < lastRateTime + userSettings.rateLaterIntervalSeconds * 1000.0F) {
                showRateMePrompt = false;
            } else if(currentTime < lastRateTime + userSettings.rateIntervalSeconds * 1000.0F) {
                showRateMePrompt = false;
            } else if(launchCount < userSettings.rateMinLaunches + rateLaunch) {
                showRateMePrompt = false;
            }
        }
        if(showRateMePrompt) {
            prefs.edit().putInt("rate_launch", FlipboardApplication.getLaunchCount()).putLong("rate_time", System.currentTimeMillis()).commit();
            UsageEvent event = new UsageEvent("user-notification");
            event.set("reason", "rate");
            event.submit();
            DialogBuilder builder = new DialogBuilder();
            builder.setTitleRes(StringIds.rateTitle);
            builder.setMessageRes(StringIds.rateMessage);
            builder.setPositiveButtonRes(StringIds.rateYesButton);
            builder.setNeutralButtonRes(StringIds.rateLaterButton);
            builder.setNegativeButtonRes(StringIds.rateNoButton);
            builder.setListener(new RateDialogListener(this, instance, userSettings));
            builder.show(((FlipboardActivity)instance).getSupportFragmentManager(), "rate_me");
        }
    }

    /**
     * True only when the config names a required version higher than localVersion, compared
     * through parseVersion.
     */
    private boolean isForcedUpdate(long localVersion) {
        String requiredVersion = getUserSettings().requiredVersion;
        return requiredVersion != null && parseVersion(requiredVersion) > localVersion;
    }

    public final void setLastLaunchedVersion(String version) {
        // Also restarts the launch count of the current version at 1.
        prefs.edit().putString("lastLaunchedVersion", version).putInt("currentVersionLaunchCount", 1).commit();
    }

    public final void setLastLaunchedMinorVersion(String version) {
        // Resets the update alert count, so the maxUpdateAlerts limit applies again after each
        // minor version change.
        prefs.edit().putInt("update_alert_count", 0).putString("lastLaunchedMinorVersion", version).commit();
    }

    /**
     * Acts only on a real change: it persists the value and reloads every remote file.
     */
    public final void setFlipsterEnabled(boolean flipster) {
        if(flipsterEnabled != flipster) {
            flipsterEnabled = flipster;
            prefs.edit().putBoolean("flipster", flipster).commit();
            releaseCaches();
        }
    }

    /**
     * With no config, or an interval of 0 or less, this gives 3600000 ms (1 h). Otherwise it
     * converts seconds, so 900 becomes 900000.
     */
    final long getUpdateIntervalMillis() {
        long interval = serverConfig == null ? 0L : serverConfig.refreshIntervalSeconds;
        return interval <= 0L ? 3600000L : interval * 1000L;
    }

    // Packs up to four dotted version parts into one comparable number, 1000 per part.
    private static long parseVersion(String versionString) {
        long value = 0L;
        // Everything from the first character that is neither a digit nor a dot is cut off, so
        // "2.1.3-beta" becomes "2.1.3" and "v2" becomes "".
        versionString = versionString.replaceFirst("[^0-9.].*$", "");
        StringTokenizer versionTokens = new StringTokenizer(versionString, ".");
        // Parts are weighted 1000^3 down to 1000^0, so "2.1.3" gives 2001003000. A fifth part is
        // ignored, StringTokenizer skips empty parts, and "" gives 0.
        for(int i = 3; versionTokens.hasMoreTokens() && i >= 0; i--) {
            value += (long)Integer.parseInt(versionTokens.nextToken()) * (long)Math.pow(1000D, i);
        }

        return value;
    }

    public final void fetchBundle(Context context, String type, String userid, String url, String password, String createSectionFlag, String year, String month, String day, String v7, String v8, String v9, File destDir, BundleCallback sectionsCallback) {
        // Only password is passed to the fetch itself; all the other arguments travel to
        // BundleDownloadCallback along with sectionsCallback.
        BundleFetcher fetcher = new BundleFetcher(this);
        fetcher.fetch(password, new BundleDownloadCallback(this, sectionsCallback, context, type, userid, url, password, createSectionFlag, year, month, day, v7, v8, v9, destDir));
    }

    /**
     * The sync registry is created on first use; resetSession and syncNow both go through this
     * method.
     */
    public final ServiceRegistry getSyncManager() {
        if(serviceRegistry == null) {
            serviceRegistry = new ServiceRegistry(appContext);
        }
        return serviceRegistry;
    }

    public final void syncNow() {
        ServiceRegistry dataSync = getSyncManager();
        dataSync.sync();
    }

    public final void setContentGuideLanguages(List languages)
    {
        contentGuideLanguages = languages;
        // If several languages are flagged as default, the last one wins. If none is flagged, the
        // previous default stays.
        for(Iterator langIt = languages.iterator(); langIt.hasNext(); ) {
            ContentGuideLanguage language = (ContentGuideLanguage)langIt.next();
            if(language.isDefault) {
                defaultContentGuideLanguage = language;
            }
        }

    }

    public final void setContentGuideLanguage(String defaultLanguage, String defaultLocale) {
        // Choosing both system values removes the stored choice instead of storing the sentinels.
        if(defaultLanguage.equals("language_system") && defaultLocale.equals("locale_system")) {
            prefs.edit().remove("content_guide_language").remove("content_guide_locale").commit();
        } else {
            prefs.edit().putString("content_guide_language", defaultLanguage).putString("content_guide_locale", defaultLocale).commit();
        }
        // The content guide is reloaded only if it has already been registered.
        synchronized(syncedSectionMap) {
            if(syncedSectionMap.get("contentGuide.json") != null) {
                ((RemoteResource)syncedSectionMap.get("contentGuide.json")).reload();
            }
        }
    }

    public static void logDebug() {
    }

    /**
     * Returns true only when a dialog was shown. Service ids other than "nytimes" and "ft" never
     * show one.
     */
    public final boolean showLimitedAccess(FlipboardActivity flipboardActivity, String s, DialogListener q1) {
        assertUiThread();
        int messageId;
        int titleId;
        if("nytimes".equals(s)) {
            Account account = currentUser.findAccount(s);
            titleId = StringIds.nytimesTitle;
            // No account, or no access, asks for a login. Access without access in this place asks
            // for a subscription. Full access gives 0, which shows nothing.
            if(account != null && account.hasNytimesAccess()) {
                if(!account.hasNytimesAccessHere())
                    messageId = StringIds.nytimesSubscriptionRequired;
                else
                    messageId = 0;
            } else {
                messageId = StringIds.nytimesLoginRequired;
            }
        } else if("ft".equals(s)) {
            Account account = currentUser.findAccount(s);
            titleId = StringIds.ftTitle;
            if(account != null && account.hasFtAccess()) {
                if(!account.isFtPremium())
                    messageId = StringIds.ftSubscriptionRequired;
                else
                    messageId = 0;
            } else {
                messageId = StringIds.ftLoginRequired;
            }
        } else {
            titleId = 0;
            messageId = 0;
        }
        boolean flag = false;
        // isResumed is checked last, so a null activity is fine when there is no message to show.
        if(messageId > 0 && titleId > 0 && flipboardActivity.isResumed()) {
            DialogBuilder dialogbuilder = FlipboardActivity.createDialog(messageId, titleId);
            dialogbuilder.setListener(q1);
            dialogbuilder.show(flipboardActivity.getSupportFragmentManager(), "limited_access");
            flag = true;
        }
        return flag;
    }

    /**
     * Builds an exception only to log its stack trace; the caller keeps running on the wrong
     * thread.
     */
    public static void assertUiThread() {
        if(Thread.currentThread() != Looper.getMainLooper().getThread()) {
            try {
                throw new RuntimeException("Only the UI thread is allow to do that (Not a crash)");
            } catch (Exception exception) {
                Log.main.logError(exception);
            }
        }
    }

    public final void setSyncPending(boolean flag) {
        syncPending = flag;
    }

    /**
     * Returns the flag set by setSyncPending.
     */
    public final boolean isPushEnabled() {
        return syncPending;
    }

    /**
     * Clears both the pending flag and the counter in one call.
     */
    public final void resetPushState() {
        syncPending = false;
        pushCount = 0;
    }

    public final int getPushCount() {
        return pushCount;
    }

    public final void incrementPushCount() {
        pushCount++;
    }

    /**
     * False when checkDevice throws because the device lacks support, or when checkManifest
     * throws; true only when both pass.
     */
    private boolean isGcmSupported() {
        boolean supported = false;
        try {
            GCMRegistrar.checkDevice(appContext);
        } catch(UnsupportedOperationException e1) {
            return supported;
        }
        try {
            GCMRegistrar.checkManifest(appContext);
            supported = true;
        } catch(IllegalStateException e2) {
        }
        return supported;
    }

    public final void reregisterPush() {
        registerGcm(GCMRegistrar.getRegistrationId(appContext));
    }

    /**
     * Does nothing unless notifications are wanted and a logged-in session is current. Device or
     * manifest problems are logged as warnings and end the attempt.
     */
    private void registerGcm(String s) {
        ServerConfig userSettingsNow = getUserSettings();
        if(!shouldShowNotifications() || currentUser == null || !currentUser.isLoggedIn())
            return;
        try {
            GCMRegistrar.checkDevice(appContext);
        } catch(UnsupportedOperationException e1) {
            Log.main.logWarning(e1);
            return;
        }
        try {
            GCMRegistrar.checkManifest(appContext);
        } catch(IllegalStateException e2) {
            Log.main.logWarning(e2);
            return;
        }
        // With no id yet, the device registers with the sender id from the config. An existing id
        // is sent to the server only when GCM no longer marks it as registered there.
        if(s == null || s.equals("")) {
            GCMRegistrar.register(appContext, new String[] {
                userSettingsNow.gcmSenderId
            });
        } else {
            if(!GCMRegistrar.isRegisteredOnServer(appContext)) {
                startGcmRegistration(appContext, s);
            }
        }
    }

    /**
     * Needs a logged-in current session. The id is registered for whichever session is current
     * when this is called.
     */
    public final void startGcmRegistration(Context context, String s) {
        assert(s != null && s.length() > 0);
        if(currentUser == null || !currentUser.isLoggedIn())
            return;
        ServerConfig userSettingsNow = getUserSettings();
        // The config lifespan is given in seconds. Without one, 604800000 ms (7 days) is used.
        if(userSettingsNow.gcmRegistrationLifespanSeconds > 0L)
            GCMRegistrar.setRegisterOnServerLifespan(context, userSettingsNow.gcmRegistrationLifespanSeconds * 1000L);
        else
            GCMRegistrar.setRegisterOnServerLifespan(context, 604800000L);
        UserSession user = currentUser;
        GcmRegistrationCallback callback = new GcmRegistrationCallback(this, s, context);
        NotificationRegistrationTask task = new NotificationRegistrationTask(this, user);
        task.register(s, callback);
    }

    /**
     * An empty or null id does nothing. Otherwise the device is unregistered from GCM when
     * supported, and the server copy is removed if GCM still marks it as registered.
     */
    private void refreshGcm(String s) {
        if(s == null || s.equals("")) {
            return;
        }
        if(isGcmSupported()) {
            GCMRegistrar.unregister(appContext);
        }
        if(GCMRegistrar.isRegisteredOnServer(appContext)) {
            unregisterGcm(appContext, s);
        }
    }

    private void unregisterGcm(Context context, String s) {
        assert(s != null && s.length() > 0);
        // The local flag is cleared before the server call, so isRegisteredOnServer reports false
        // even if the server request later fails.
        GCMRegistrar.setRegisteredOnServer(context, false);
        // records where the unregistration was triggered from
        try {
            throw new RuntimeException("unregistering with server");
        } catch(RuntimeException e1) {
            Log.main.logError(e1);
            e1.printStackTrace();
            // The server request goes out only for a logged-in current session; otherwise only the
            // local flag changes.
            if(currentUser != null && currentUser.isLoggedIn()) {
                UserSession user = currentUser;
                UnregisterCallback callback = new UnregisterCallback(this, s);
                NotificationRegistrationTask task = new NotificationRegistrationTask(this, user);
                task.unregister(s, callback);
            }
            return;
        }
    }

    /**
     * Read once and cached; "other" means nothing was stored. clearInstalledVersion forces the
     * next call to read it again.
     */
    public final String getInstalledVersion() {
        if(installedVersion == null) {
            installedVersion = prefs.getString("installed_version", "other");
        }
        return installedVersion;
    }

    public final void clearInstalledVersion() {
        installedVersion = null;
    }

    /**
     * For example, calls with 5 and then 7 give "1_5,1_7". The duplicate check is a substring test
     * over the whole string.
     */
    public final void addRateTag(int i) {
        if(ticketTokens == null || ticketTokens.length() == 0)
            ticketTokens = Strings.format("%s_%s", new Object[] {
                Integer.valueOf(1), Integer.valueOf(i)
            });
        else if(!ticketTokens.contains(Strings.format("%s_%s", new Object[] {
                Integer.valueOf(1), Integer.valueOf(i)
        }))) {
            ticketTokens = Strings.format("%s,%s_%s", new Object[] {
                ticketTokens, Integer.valueOf(1), Integer.valueOf(i)
            });
        }
    }

    public final String getRateTag() {
        return ticketTokens;
    }

    /**
     * isUpdatesSuspended returns this flag, and refreshFeeds does nothing while it is set.
     */
    public boolean maintenanceMode;
    public String localeKey;
    public String extraVersionInfo;
    public boolean debugActionsEnabled;
    public boolean extraMenuEnabled;
    public boolean devMode;
    public String appVariant;
    /**
     * Changed only in synchronized methods and never allowed below 0.
     */
    private int animationCount;
    private boolean popupShowing;

    static void onConfigLoaded(FlipboardManager manager) {
        manager.onConfigLoaded();
    }

    /**
     * Connectivity came back: static files that never loaded are asked for again.
     */
    static void onSyncFinished(FlipboardManager manager) {
        // Marks the network ready. The remote files are asked for again only while the config has
        // not loaded.
        manager.networkReady = true;
        if (!manager.configLoaded) {
            refreshResources(manager);
        }
    }

    /**
     * The relogin prompt is over; a later failure may prompt again.
     */
    static void onAccountChanged(FlipboardManager manager) {
        manager.reloginPending = false;
    }

    /**
     * configLoaded is set only once serverConfig exists and is never cleared here, so
     * getUserSettings switches to the real config for good.
     */
    public final void onConfigLoaded() {
        if (serverConfig != null) {
            configLoaded = true;
        }
    }

    public final boolean isConfigLoaded() {
        return configLoaded;
    }

    /**
     * False when "config.json" was never registered.
     */
    public final boolean hasConfigLoadFailed() {
        RemoteResource config;
        synchronized (syncedSectionMap) {
            config = (RemoteResource) syncedSectionMap.get("config.json");
        }
        return config != null && config.hasFailed();
    }

    /**
     * The pending intent is being started, so it is no longer pending.
     */
    public final void prepareIntent(Intent intent) {
        // Compared by identity, so only the exact intent that was stored clears it.
        if (pendingIntent == intent) {
            pendingIntent = null;
        }
    }

    public final boolean isShuttingDown() {
        return !isActive;
    }

    public final boolean isInBackground() {
        return backgrounded;
    }

    /**
     * A relative URL (such as a help link of the config) is taken from the server.
     */
    public final String resolveUrl(String url) {
        // For example, "help" and "/help" both become baseUrl + "/help". Null and anything
        // containing "://" come back unchanged.
        if (url == null || url.contains("://")) {
            return url;
        }
        return baseUrl + (url.startsWith("/") ? url : "/" + url);
    }

    public final void setPopupShowing(boolean showing) {
        popupShowing = showing;
    }

    public final boolean isPopupShowing() {
        return popupShowing;
    }

    public final synchronized void animationStarted() {
        animationCount++;
    }

    public final synchronized void animationFinished() {
        // A finish without a matching start leaves the count at 0 instead of going negative.
        if (animationCount > 0) {
            animationCount--;
        }
    }

    /**
     * The number of animations still running.
     */
    public final synchronized int getPendingCount() {
        return animationCount;
    }

    /**
     * A section named after a service needs an account of that service.
     */
    public final boolean needsAccount(String sectionId) {
        // Because getConfigService adds a placeholder for any id it is asked about, this also
        // returns true for ids looked up earlier that had no real config.
        return hasService(sectionId);
    }

    public final boolean isUpdatesSuspended() {
        return maintenanceMode;
    }

    /**
     * Fetches, in one request, every section of the user that needs a refresh.
     */
    public final void refreshFeeds(boolean userInitiated) {
        refreshFeeds(currentUser, userInitiated);
    }

    /** The same for a given session: a session just signed in refreshes before it is made current. */
    final void refreshFeeds(UserSession user, boolean userInitiated) {
        // Does nothing for a null session or during maintenance.
        if (user == null || isUpdatesSuspended()) {
            return;
        }
        FeedUpdateTask task = null;
        for (Section section : user.sections) {
            if (section.isNeedsRefresh() && !section.isPlaceHolder()) {
                // The task is created on the first section that needs a refresh, so when none
                // does, no request is made.
                if (task == null) {
                    task = getSelf().createFeedUpdateTask(user, userInitiated);
                }
                task.loadSection(section);
            }
        }
        if (task != null) {
            task.start();
        }
    }

    /**
     * Every 5 minutes: the static files are asked for again, and the user's data when due.
     */
    final void periodicRefresh() {
        // Remote files are refreshed first; user updates follow only when the session says they
        // are due.
        refreshResources(this);
        UserSession user = currentUser;
        if (user != null && user.isRefreshDue(System.currentTimeMillis())) {
            user.fetchUpdates((Runnable) null);
        }
    }

    /**
     * The app has been in the background a while: the user's pending state is sent now.
     */
    final void pollServices() {
        UserSession user = currentUser;
        if (user != null) {
            user.scheduleFlush();
        }
    }

    /**
     * A previous session is closed once its writes are done.
     */
    final void saveSession(UserSession user) {
        // A session with unsaved writes is checked again after 500 ms on the background thread;
        // otherwise it is closed now.
        if (user.hasPendingWrites()) {
            postToUiDelayed(500, new AccountSaveTask(this, user));
        } else {
            user.close();
        }
    }

    /**
     * Requests still running for a session that is no longer current are cancelled.
     */
    final void detachUser(UserSession user) {
        cancelRequests(user);
    }

    static String resolveName(String name, UserSession user) {
        FlipboardManager manager = instance;
        // Falls back to the name itself when there is no manager or no localized string.
        String localized = manager == null ? null : manager.getLocalizedString(name);
        return localized != null ? localized : name;
    }

    /**
     * Starts fetching the ad manager's script for a loader.
     */
    final ImageRequest requestAdsMetadata(String url, AdsMetadataLoader loader) {
        // The loader's url is set before the fetch starts, and the request is returned to the
        // caller.
        loader.url = url;
        return getNetworkManager().fetch(url, true, true);
    }

    /**
     * Flags an item as inappropriate, on the device at once and then on the server.
     */
    public final void flagItem(Section section, FeedItem item) {
        // The item is flagged on the device before the server call, so it shows as flagged even if
        // the request fails.
        item.flagged = true;
        getSelf().flagItem(currentUser, section, item, "inappropriate", new FlagItemCallback(item));
    }

    /**
     * Opens the section with a remote id: the user's own when there is one, otherwise a new one.
     */
    public final void openRemoteItem(Activity activity, String remoteId, String title) {
        // When the session has no section with this remote id, a new Section is built from the id
        // and title; the one found is used as is.
        Section section = currentUser.findSection(remoteId);
        if (section == null) {
            section = new Section(remoteId, title, null, null, false);
        }
        activity.startActivity(section.getIntent(activity));
    }
}
