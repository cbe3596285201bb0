/*
 * Base screen for the app's activities. It tracks every live instance in a shared set and tags
 * each intent it launches, so child screens know they were opened from inside the app. It also
 * forwards lifecycle events to an optional flip overlay, a network observer and usage logging.
 * onCreate sends the user to the config-loading screen until config.json is loaded. onResume and
 * onPause together keep a static last-active time, which decides when a new session is logged, and
 * a per-instance active time that survives restarts. A swipe-back gesture in touch dispatch feeds
 * the same back-press path as the key, where registered handlers get the first chance.
 */
package flipboard.activities;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import flipboard.app.AnimRes;
import flipboard.app.AppIds;
import flipboard.app.FlipboardApplication;
import flipboard.app.StringIds;
import flipboard.gui.MessageToast;
import flipboard.gui.actionbar.FLActionBar;
import flipboard.gui.dialog.FLAlertDialogBuilder;
import flipboard.gui.dialog.DialogBuilder;
import flipboard.gui.flip.AbstractFlipView;
import flipboard.gui.flip.PageBitmap;
import flipboard.gui.flip.ScreenshotPool;
import flipboard.io.Analytics;
import flipboard.io.Connectivity;
import flipboard.io.UsageEvent;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.ResourceLoadListener;
import flipboard.service.Section;
import flipboard.service.UserSession;
import flipboard.service.audio.AudioManager2;
import flipboard.util.ActivityCallback;
import flipboard.util.AndroidUtil;
import flipboard.util.Log;
import flipboard.util.Observer;
import flipboard.util.SocialHelper;
import flipboard.util.SwipeTracker;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class FlipboardActivity extends FragmentActivity {
    public static final Log usageLog = Log.getLog("usage");
    public static final Log activityLog = Log.getLog("activities");
    private static boolean leakWatchEnabled = false;

    public static final Log debugLog = null;

    /**
     * Every created and not yet destroyed instance: added in onCreate, removed in onDestroy. It is
     * wrapped as a synchronized set because forEachInstance can be called from any thread.
     */
    private static Set activeActivities = Collections.synchronizedSet(new HashSet());
    /**
     * True when this screen's intent carried the extra that the startActivity overrides add;
     * navigateUp uses it to choose between going back and jumping to the TOC.
     */
    protected boolean launchedByFlipboard;
    protected FeedItem currentItem;
    private Observer networkObserver;
    /**
     * Callbacks keyed by request code, created lazily on the first launch that supplies a
     * callback; it stays null until then, which onActivityResult checks before any lookup.
     */
    private Map activityResultCallbacks;
    public final FlipboardManager flipboardManager = FlipboardManager.instance;
    /**
     * Optional flip view that receives this activity's resume, pause and destroy events;
     * setOverlay swaps it.
     */
    private AbstractFlipView overlay;
    /**
     * Scaled density read in onCreate; onResume compares the current value against it to notice a
     * font-size change made while this screen was away.
     */
    private float lastScaledDensity;

    public final SharedPreferences prefs = flipboardManager.prefs;

    /**
     * Handlers are kept in the order they were added and are consumed by onBackPressed; the
     * UI-thread assertion matters because the list is a plain ArrayList with no locking.
     */
    public final void addBackPressHandler(BackPressHandler backPressHandler) {
        FlipboardManager.assertUiThread();
        this.backPressHandlers.add(backPressHandler);
    }

    public final void removeBackPressHandler(BackPressHandler backPressHandler) {
        FlipboardManager.assertUiThread();
        this.backPressHandlers.remove(backPressHandler);
    }

    /**
     * Runs the callback on each live instance of the given class or its subclasses. Iterating a
     * synchronized set needs a manual lock on the set itself, so the callback runs while the lock
     * is held and blocks concurrent onCreate and onDestroy calls until it returns.
     */
    public static void forEachInstance(Class cls, ActivityCallback fn) {
        synchronized (FlipboardActivity.activeActivities) {
            Iterator iterator = FlipboardActivity.activeActivities.iterator();
            while (iterator.hasNext() == true) {
                FlipboardActivity activity = (FlipboardActivity) iterator.next();
                if (cls.isInstance(activity) == false) {
                    continue;
                }
                fn.call(activity);
            }
        }
    }

    /**
     * Shared by all screens so that only one delayed refresh is pending at a time; nothing in this
     * class sets it back to false.
     */
    static boolean refreshScheduled = false;
    /**
     * Wall-clock time of the latest onResume; onPause subtracts it to get how long this screen
     * stayed in front.
     */
    long resumeTime;
    /**
     * Static, so it is shared across screens. onPause and onResume both stamp it, which lets
     * onResume measure the gap since any screen was last in front. A value of 0 means nothing has
     * run yet, and no session is logged then.
     */
    static long lastActiveTime;
    /**
     * Total time this screen has been in front, summed over resume and pause pairs and carried
     * through restarts by the saved-state key.
     */
    protected long activeTime;
    public FlipboardActivity() {}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The launch is logged once however many screens get created.
        FlipboardApplication.instance.logAppLaunchOnce();
        this.lastScaledDensity = this.getResources().getDisplayMetrics().scaledDensity;
        Bundle extras = this.getIntent().getExtras();

        if (extras != null && extras.containsKey("launched_by_flipboard_activity")) {
            this.launchedByFlipboard = true;
        }

        // The instance is registered before the config check below, so even a screen that
        // immediately finishes is in the set until its onDestroy.
        activeActivities.add(this);
        BroadcastReceiver quitReceiver = new QuitBroadcastReceiver(this);
        IntentFilter quitIntentFilter = new IntentFilter();
        quitIntentFilter.addAction("flipboard.app.QUIT");

        // From Android 13 a receiver registered in code says whether other apps may reach it;
        // the quit broadcast is the app's own.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.registerReceiver(quitReceiver, quitIntentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(quitReceiver, quitIntentFilter);
        }
        // Kept in the list so unregisterReceivers can undo the registration in onDestroy.
        this.receivers.add(quitReceiver);

        // Until config.json is loaded, the original intent is parked with the manager, this screen
        // finishes, and the loading screen starts instead. The early return skips the leak-watch
        // hook.
        if (this.requiresConfigLoad() && (flipboardManager.loadResource("config.json", (ResourceLoadListener) null).isLoaded() == false)) {
            FlipboardManager.instance.setPendingIntent(this.getIntent());
            this.finish();
            this.startActivity(new Intent(this, InitialConfigLoadActivity.class));
            return;
        }

        // The flag is tested first. Because debugLog is null, evaluation must stop at the false
        // flag before isEnabled would be called.
        if (FlipboardActivity.leakWatchEnabled == true && FlipboardActivity.debugLog.isEnabled()) {
            com.leaks.watch.debug.LeakWatcher.get(this).onCreated(this);
        }

    }

    /**
     * False only for the loading screen itself; otherwise onCreate would redirect that screen to a
     * new copy of itself again and again.
     */
    protected boolean requiresConfigLoad() {
        return this instanceof InitialConfigLoadActivity == false;
    }

    @Override
    protected void onStart() {
        // A screen started by restartActivity gets its saved state as intent extras; applying it
        // here restores it. The marker is removed so a later onStart on the same intent doesn't
        // restore it a second time.
        Bundle extras = this.getIntent().getExtras();

        if (extras != null && extras.containsKey("extra_restarted") == true) {
            this.onRestoreInstanceState(extras);
            this.getIntent().removeExtra("extra_restarted");
        }

        super.onStart();
    }

    /**
     * One observer per screen: a second call throws. onResume registers it with Connectivity and
     * onPause removes it, so it only hears changes while the screen is in front.
     */
    protected final void createNetworkObserver() {
        if (this.networkObserver != null) {
            throw new IllegalStateException("Network observer already created for: " + this.getClass());
        }

        this.networkObserver = new NetworkChangeObserver(this);
    }

    /**
     * Submits a "settings" usage event. Content-guide edition and language are added only when the
     * default language exists and the value is non-empty, and the favorites count only when it is
     * above zero; a count of 0 is logged instead. The data-usage setting is renamed: "enabled"
     * becomes "fullUse", "ondemand" becomes "onDemand", and any other value becomes "wifiOnly".
     */
    final void logSettingsEvent() {
        UsageEvent panic = new UsageEvent("settings");
        long startTime = System.currentTimeMillis();
        String cgEdition = flipboardManager.defaultContentGuideLanguage != null ? flipboardManager.defaultContentGuideLanguage.edition : "";
        String cgLang = flipboardManager.defaultContentGuideLanguage != null ? flipboardManager.defaultContentGuideLanguage.language : "";
        int favoritesCount = flipboardManager.getUser().sections.size();

        if (cgEdition != null && cgEdition.length() > 0) {
            panic.set("cgEdition", cgEdition);
        }
        if (favoritesCount > 0) {
            panic.set("beginSessionFavoritesCount", favoritesCount);
        } else {
            usageLog.info("Favorites count: %s ", favoritesCount);
        }
        if (cgLang != null && cgLang.length() > 0) {
            panic.set("cgLang", cgLang);
        }
        panic.duration = System.currentTimeMillis() - startTime;
        String reduceDataUsage = Connectivity.instance.getDataUsageSetting();
        panic.set("reduceDataUsage", reduceDataUsage.equals("enabled") ? "fullUse" : reduceDataUsage.equals("ondemand") ? "onDemand" : "wifiOnly");
        panic.submit();
    }

    @Override
    protected void onResume() {
        // The manager hears about this screen before the superclass resume runs.
        flipboardManager.onActivityStarted(this);
        super.onResume();

        // a long enough pause counts as the start of a new session
        if (lastActiveTime != 0L && (System.currentTimeMillis() - lastActiveTime > flipboardManager.getUserSettings().sessionTimeout)) {
            FlipboardApplication.instance.logAppLaunch();
            this.logSettingsEvent();
            UsageEvent lockEvent = new UsageEvent("lock");
            lockEvent.set("action", "inactive");
            lockEvent.duration = System.currentTimeMillis() - lastActiveTime;
            lockEvent.submit();

            Analytics.instance.upload();
        }

        // Stamped after the check above, so the next resume measures from now rather than from the
        // earlier pause.
        lastActiveTime = System.currentTimeMillis();

        if (this.networkObserver != null) {
            Connectivity.instance.addObserver(this.networkObserver);
        }

        if (this.overlay != null) {
            this.overlay.onActivityResumed();
        }

        // Clearing this lets dispatchTouchEvent deliver touches again after a launch made from
        // this screen.
        this.launchingActivity = false;
        // Nothing in the shown lifecycle clears this, so it means this screen has been resumed at
        // least once.
        this.resumed = true;
        flipboardManager.postToMainAfter(300L, new DelayedResumeTask(this));
        this.applyOrientation();
        this.resumeTime = System.currentTimeMillis();
        this.applyFullscreen();

        if (FlipboardActivity.leakWatchEnabled == true && FlipboardActivity.debugLog.isEnabled()) {
            com.leaks.watch.debug.LeakWatcher.get(this).onResumed(this);
        }

        this.afterResume();
        DisplayMetrics metrics = this.getResources().getDisplayMetrics();

        // The 300 ms task is posted only when the density differs from the onCreate value;
        // lastScaledDensity is not updated here, so every later resume keeps posting it while the
        // values differ.
        if (this.lastScaledDensity != metrics.scaledDensity) {
            flipboardManager.postToMainAfter(300L, new ScaledDensityChangeTask(this));
        }

        // When a track is loaded, the volume keys control the music stream while this screen is in
        // front.
        if (AudioManager2.instance != null) {
            AudioManager2.instance.togglePlayback();

            if (AudioManager2.instance.hasSong() == true) {
                this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected final void restartActivity() {
        Intent intent = new Intent(this, this.getClass());
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        Bundle state = new Bundle();
        this.onSaveInstanceState(state);
        state.putBoolean("extra_restarted", true);
        intent.putExtras(state);
        this.finish();
        this.overridePendingTransition(0, 0);
        this.startActivity(intent);
        this.overridePendingTransition(0, 0);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that the active time survives both system recreation and restartActivity.
        outState.putLong("state_active_time", this.activeTime);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Adds rather than assigns, so time spent in front before the restart is kept on top of
        // anything already counted.
        this.activeTime += savedInstanceState.getLong("state_active_time", 0L);
    }

    protected void afterResume() {}

    // Hook run by screens at the end of their onCreate, once their views are set up.
    protected void afterCreate() {}

    /**
     * Default delay of 1500 ms.
     */
    protected final void scheduleRefresh() {
        this.scheduleRefreshDelayed(1500);
    }

    /**
     * Only the first call while refreshScheduled is false posts a task; later calls from any
     * screen are dropped while the flag stays set.
     */
    protected final void scheduleRefreshDelayed(int delayMillis) {
        if (FlipboardActivity.refreshScheduled == false) {
            FlipboardActivity.refreshScheduled = true;
            flipboardManager.postToMainAfter((long) delayMillis, new ScheduledRefreshTask(this));
        }
    }

    /**
     * Returns true at most once per key every seven days (604800000 ms) and, across all keys, at
     * most once a day (86400000 ms). A true result also records the time under both the key and
     * "warned_last". Example: if key A was warned three days ago it returns false; if key B was
     * warned five hours ago, even a never-warned key A gets false.
     */
    final boolean shouldWarnWeekly(String key) {
        long now = System.currentTimeMillis();
        long lastWarned = this.prefs.getLong("warned_" + key, 0L);

        if (lastWarned > 0L && now < lastWarned + 604800000L) {
            return false;
        }
        else {
            lastWarned = this.prefs.getLong("warned_last", 0L);

            if (lastWarned > 0L && now < lastWarned + 86400000L) {
                return false;
            }
            else {
                this.prefs.edit().putLong("warned_last", now).putLong("warned_" + key, now).commit();
                return true;
            }
        }
    }

    /**
     * Returns true only the first time for a key, ever. It also stamps "warned_last", so a
     * one-time warning counts against the daily limit that shouldWarnWeekly checks.
     */
    final boolean shouldWarnOnce(String key) {
        long now = System.currentTimeMillis();
        long lastWarned = this.prefs.getLong("warned_" + key, 0L);

        if (lastWarned > 0L) {
            return false;
        }
        else {
            this.prefs.edit().putLong("warned_last", now).putLong("warned_" + key, now).commit();
            return true;
        }
    }

    /**
     * Tablets follow the user's rotation; other devices are held in portrait.
     */
    protected void applyOrientation() {
        if (FlipboardApplication.instance.isTablet() == true) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        }
        else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Reads the "fullscreen" preference, false when unset, and sets or clears the window flag, so
     * a preference changed elsewhere takes effect on the next resume.
     */
    protected void applyFullscreen() {
        final boolean fullscreenEnabled = this.prefs.getBoolean("fullscreen", false);

        if (fullscreenEnabled) {
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    protected void onPause() {
        // Stamped before anything else, so the session gap measured by the next onResume begins at
        // this pause.
        lastActiveTime = System.currentTimeMillis();

        if (this.overlay != null) {
            this.overlay.onActivityPaused();
        }

        super.onPause();
        flipboardManager.postToMain(new PauseTask(this));
        // Pairs with the resumeTime set in onResume; the elapsed time is added to activeTime,
        // which onSaveInstanceState then persists.
        final long resumedDuration = System.currentTimeMillis() - this.resumeTime;
        flipboardManager.onActivityStopped(this);
        this.activeTime += resumedDuration;

        if (this.networkObserver != null) {
            Connectivity.instance.removeObserver(this.networkObserver);
        }
    }

    @Override
    protected void onStop() {
        // A failing superclass stop is logged and tried once more; a second failure is reported
        // rather than thrown, so the activity continues past it.
        try {
            super.onStop();
        }
        catch (Exception e) {
            activityLog.logThrowable(e);
            try {
                super.onStop();
            }
            catch (Exception retryException) {
                Log.main.reportThrowable(retryException);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Removed first, so forEachInstance no longer reaches a screen that is being torn down.
        activeActivities.remove(this);
        this.destroyed = true;

        if (this.overlay != null) {
            // The overlay reference is dropped after it has been told, so it isn't held past
            // destruction.
            this.overlay.onActivityDestroyed();
            this.overlay = null;
        }

        try {
            super.onDestroy();
        }
        catch (Exception e) {
            activityLog.logThrowable(e);
            try {
                super.onDestroy();
            }
            catch (Exception retryException) {
                Log.main.reportThrowable(retryException);
            }
        }

        // Done after the superclass destroy, whatever happened there, because the retry block
        // above never throws.
        this.unregisterReceivers();

        if (FlipboardActivity.leakWatchEnabled == true && FlipboardActivity.debugLog.isEnabled()) {
            com.leaks.watch.debug.LeakWatcher.get(this).onDestroyed(this);
        }

    }

    private SwipeTracker touchTracker;

    private boolean launchingActivity;

    boolean resumed;
    boolean finished;
    // Set once onDestroy has run.
    boolean destroyed;
    private final int defaultState = 0;
    private MessageToast toaster;
    protected boolean swipeBackEnabled = true;

    @Override
    public void finish() {
        this.finished = true;
        super.finish();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Replaces the content with an empty view, so the window stops referencing the previous
        // view tree once it is detached.
        this.setContentView(new View(this));
    }

    private final List receivers = new ArrayList();
    private List backPressHandlers = new ArrayList();

    /**
     * Unregisters every receiver this class registered and empties the list, so a second call does
     * nothing.
     */
    protected final void unregisterReceivers() {
        for (Object receiver : this.receivers) {
            this.unregisterReceiver((BroadcastReceiver) receiver);
        }

        this.receivers.clear();
    }

    @Override
    public void onBackPressed() {
        // Back presses are ignored until the first resume.
        if (this.resumed == false) {
            return;
        }

        FLActionBar actionBar = this.getFLActionBar();

        // An open overflow menu absorbs the press by closing.
        if (actionBar != null && actionBar.dismissOverflowMenu() != false) {
            return;
        }

        // Handlers are tried in the order they were added, and each one tried is removed whether
        // or not it handled the press. The loop stops after the first that returns true, leaving
        // the rest registered. Only when none handles it does the default back behavior run,
        // followed by afterBackPressed.
        boolean handled = false;
        Iterator i = this.backPressHandlers.iterator();

        while (i.hasNext() == true) {
            if (handled == true) {
                break;
            }

            BackPressHandler h = (BackPressHandler) i.next();
            handled = h.onBackPressed();
            i.remove();
        }

        if (handled == false) {
            super.onBackPressed();
            this.afterBackPressed();
        }
    }

    @Override
    public boolean onSearchRequested() {
        ContentDrawerActivity.openContentDrawer(this);
        return true;
    }

    @Override
    public void startActivity(Intent intent) {
        if (AndroidUtil.canResolveIntent(this, intent)) {
            this.launchingActivity = true;
            intent.putExtra("launched_by_flipboard_activity", true);
            super.startActivity(intent);
            this.onLaunchIntent(intent);
        }
        else {
            MessageToast.showMessage(this, this.getString(StringIds.activity_not_found));
        }
    }

    @Override
    public void startActivity(Intent intent, Bundle bundle) {
        intent.putExtra("launched_by_flipboard_activity", true);
        super.startActivity(intent, bundle);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        this.startActivityWithCallback(intent, requestCode, null);
    }

    /**
     * Registers the callback under the request code before launching, so onActivityResult can find
     * it. A second launch with the same code replaces the earlier callback. The map is created
     * lazily with double-checked locking on this instance.
     */
    public final void startActivityWithCallback(Intent intent, int requestCode, ActivityResultCallback callback) {
        if (AndroidUtil.canResolveIntent(this, intent)) {
            intent.putExtra("launched_by_flipboard_activity", true);

            if (callback != null) {
                if (this.activityResultCallbacks == null) {
                    synchronized (this) {
                        if (this.activityResultCallbacks == null) {
                            this.activityResultCallbacks = Collections.synchronizedMap(new HashMap());
                        }
                    }
                }

                this.activityResultCallbacks.put(requestCode, callback);
            }

            this.launchingActivity = true;
            super.startActivityForResult(intent, requestCode);
            this.onLaunchIntent(intent);
        }
        else {
            MessageToast.showMessage(this, this.getString(StringIds.activity_not_found));
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle bundle) {
        intent.putExtra("launched_by_flipboard_activity", true);
        super.startActivityForResult(intent, requestCode, bundle);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // RESULT_SIGNED_IN is passed on to this activity's caller, finishing this one as well
        if (resultCode == LoginActivity.RESULT_SIGNED_IN) {
            this.setResult(resultCode);
            this.finish();
        }
        else if (this.activityResultCallbacks != null) {
            // Removing the callback means it runs at most once; codes with no callback pass
            // silently.
            ActivityResultCallback callback = (ActivityResultCallback) this.activityResultCallbacks.remove(requestCode);

            if (callback != null) {
                callback.onResult(requestCode, resultCode);
            }
        }
    }

    public View getContentView() {
        // The framework's content root, which is used for screenshots and haptic feedback.
        return this.findViewById(android.R.id.content);
    }

    protected void onLaunchIntent(Intent intent) {}

    protected void afterBackPressed() {

    }

    // Main Menu Actions
    protected String getProjectType() {
        return null;
    }

    protected String getFlipmagPartnerId() {
        return null;
    }

    protected String getAmlUrl() {
        return null;
    }

    protected String getFeedId() {
        return null;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        FLActionBar actionBar = this.getFLActionBar();

        if (actionBar != null) {
            actionBar.showOverflowMenu();
        }

        return false;
    }

    public FLActionBar getFLActionBar() {
        return (FLActionBar) this.findViewById(AppIds.action_bar);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    public void navigateUp() {
        // Inside the app this behaves like back. A screen opened from outside jumps to the TOC and
        // finishes.
        if (this.launchedByFlipboard == true) {
            this.onBackPressed();
        }
        else {
            this.startActivityAndFinish(TOCActivity.class);
        }
    }

    /**
     * Subclass hooks for the current feed, its items and the visible page; null means there is
     * nothing to report or capture.
     */
    public Section getFeed() {
        return null;
    }

    public List getItemList() {
        return null;
    }


    public PageBitmap getCurrentPage() {
        return null;
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle bundle) {
        // Registers the media-button receiver every time a dialog is created, before the id is
        // checked.
        final AudioManager audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        audioManager.registerMediaButtonEventReceiver(new ComponentName(this.getPackageName(), flipboard.service.audio.MediaPlayerService$MusicIntentReceiver.class.getName()));
        Object dialog = null;

        // id 0 is the debug options dialog
        if (id == 0) {
            final CharSequence[] options = { "Dump memory to sd", "Dump Views", "Dump Bitmaps", "Garbage Collect", "Dump Downloads",
                    "Dump Network", "Purge Bitmaps", "Purge Downloads", "Test Search", "Dump Sections", "Dump Usage", "Purge Usage",
                    "Upload Usage", "Dump gl", "Fake New TOC Items", "Clear Watched Files", "Dump SharedPrefs",
                    "Sync Down User State", "Delete All Section Items", "Debugger Breakpoint", "Refresh One Section", "Purge Local Ad Storage" };

            if (flipboardManager.flipsterEnabled) {
                AlertDialog.Builder builder = new FLAlertDialogBuilder(this);
                builder.setTitle("Select debug option");
                builder.setItems(options, new DebugOptionClickListener(this, options));
                dialog = builder.create();
            }
        }
        else if (id == AppIds.info_dialog) {
            // The info dialog's title is a string resource id passed in the bundle under the
            // standard title extra key, so a bundle must be supplied for this id.
            int titleId = bundle.getInt("android.intent.extra.TITLE");
            dialog = new FLAlertDialogBuilder(this).setTitle(titleId).setMessage(StringIds.info_dialog_message).setPositiveButton(StringIds.ok_button, null).create();
        }

        return (Dialog) dialog;
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Masking with 255 (ACTION_MASK) removes the pointer index, leaving 0 for down, 1 for up
        // and 2 for move.
        int action = ev.getAction() & 255;

        if (action == 0) {
            // Each new gesture starts a fresh tracker, which also replaces a tracker left over
            // from an earlier swipe.
            this.touchTracker = new SwipeTracker(ev, FlipboardApplication.instance.allowsLandscape(), this.swipeBackEnabled);
        }

        // While a launch is pending every event is refused, not even handed to the views.
        if (this.launchingActivity == true) {
            return false;
        }

        // swipe-back tracking only applies to finger touches or events without extra pressed buttons
        boolean passed = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // A non-finger tool with a button state above 1 skips the swipe logic and goes
            // straight to normal dispatch.
            if (ev.getToolType(0) != MotionEvent.TOOL_TYPE_FINGER && ev.getButtonState() > 1) {
                passed = false;
            }
        }

        if (passed) {
            boolean canceledTouch = false;

            switch (action) {
                case 0:
                    break;
                case 1:
                    // Lifting the finger mid-swipe is consumed so the views never see a bare up.
                    // Otherwise the tracker is dropped.
                    if (this.touchTracker != null && this.touchTracker.swiping == true) {
                        canceledTouch = true;
                    }
                    else {
                        this.touchTracker = null;
                    }

                    break;
                case 2:
                    if (this.touchTracker != null) {
                        if (this.touchTracker.swiping == false) {
                            // A move that the tracker recognizes as a back swipe fires
                            // onBackPressed once. After that the tracker reports swiping, and the
                            // other branch consumes the rest of the gesture.
                            boolean shouldSwipeBack = this.touchTracker.detectSwipeBack(ev);

                            if (shouldSwipeBack && this.swipeBackEnabled) {
                                this.onBackPressed();
                                canceledTouch = true;
                            }
                        }
                        else {
                            canceledTouch = true;
                        }
                    }

                    break;
                default:
                    ;
            }

            if (canceledTouch) {
                return true;
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * The item's string form becomes the report's item data; a null item sends none.
     */
    protected final void reportBug(Section section, FeedItem item) {
        this.launchReportIssue(section, item == null ? null : item.toString());
    }

    private void launchReportIssue(final Section section, final String itemData) {
        // The screenshot file in the cache directory is deleted and recreated, so each report
        // starts from an empty file. An IOException is reported and no report screen opens.
        try {
            File cacheDir = this.getCacheDir();
            StringBuilder pathBuilder = new StringBuilder(cacheDir.getAbsolutePath());

            if (pathBuilder.charAt(pathBuilder.length() - 1) != 47) {
                pathBuilder.append("/");
            }

            pathBuilder.append("report_bug_image.jpg");
            File reportFile = new File(pathBuilder.toString());
            reportFile.delete();
            reportFile.createNewFile();
            PageBitmap screenshot = ScreenshotPool.instance.capture(this.getContentView());

            // The pooled bitmap goes back to the pool once it is written, and the file extra is
            // added only when a capture succeeded.
            if (screenshot != null) {
                ScreenshotPool.saveJpeg(screenshot.bitmap, reportFile);
                ScreenshotPool.instance.release(screenshot);
            }

            Intent intent = new Intent(this, ReportIssueActivity.class);

            if (screenshot != null) {
                intent.putExtra(ReportIssueActivity.EXTRA_SCREENSHOT_FILE, reportFile);
            }

            String value;

            if ((value = this.getProjectType()) != null) {
                intent.putExtra("project_type", value);
            }

            if ((value = this.getFlipmagPartnerId()) != null) {
                intent.putExtra("flipmag_partner_id", value);
            }

            if ((value = this.getFeedId()) != null) {
                intent.putExtra("feed_id", value);
            }

            if ((value = this.getAmlUrl()) != null) {
                intent.putExtra("aml_url", value);
            }

            if (section != null) {
                intent.putExtra("feed_data", section.toString());
            }

            if (itemData != null) {
                intent.putExtra("item_data", itemData);
            }

            this.startActivity(intent);
        }
        catch (IOException e) {
            activityLog.reportThrowable(e);
        }
    }

    /**
     * The outgoing overlay is paused before it is replaced. The new one gets no resume call here;
     * it first hears a lifecycle event at the next onResume, onPause or onDestroy.
     */
    public final void setOverlay(AbstractFlipView newOverlay) {
        if (this.overlay != null) {
            this.overlay.onActivityPaused();
        }

        this.overlay = newOverlay;
    }

    /**
     * One toast per screen, created on first use; an existing one is hidden first so the caller
     * starts from a hidden toast. The assertion requires the main thread.
     */
    public final MessageToast getToaster() {
        assert flipboardManager.isMainThread();

        if (this.toaster != null) {
            this.toaster.hide();
        }
        else {
            this.toaster = new MessageToast(this);
        }

        return this.toaster;
    }

    /**
     * Shows only after the first resume. Any exception from create or show is reported, and null
     * is returned when nothing was shown.
     */
    public final AlertDialog showAlertSafely(AlertDialog.Builder builder) {
        if (this.resumed) {
            try {
                AlertDialog dialog = builder.create();
                dialog.show();
                return dialog;
            }
            catch (Exception e) {
                Log.main.reportThrowable(e);
            }
        }

        return null;
    }

    /**
     * Same resumed guard and exception reporting as showAlertSafely, for a dialog the caller
     * already built.
     */
    public final void showDialogSafely(Dialog dialog) {
        if (this.resumed) {
            try {
                dialog.show();
            }
            catch (Exception e) {
                Log.main.reportThrowable(e);
            }
        }
    }

    public final void dismissDialogSafely(DialogInterface dialog) {
        if (this.resumed) {
            try {
                dialog.dismiss();
            }
            catch (Exception e) {
                Log.main.reportThrowable(e);
            }
        }
    }

    /**
     * Default when a subclass's network observer reports a reconnect; it only logs a warning
     * naming the class.
     */
    protected void handleNetworkReconnect() {
        Log.main.warning("onNetworkReconnect is not handled by %s", this.getClass());
    }

    protected final void startActivityAndFinish(Class cls) {
        Intent intent = new Intent(this, cls);
        // SINGLE_TOP with CLEAR_TOP reuses an existing instance of the target and closes the
        // screens above it. The navigate-up animation is set after starting and before this screen
        // finishes.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.startActivity(intent);
        this.overridePendingTransition(AnimRes.navigate_up_in, AnimRes.navigate_up_out);
        this.finish();
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        boolean handled;

        // The home button returns true without calling the superclass. Every other item first runs
        // its action here, and then the superclass's result is returned.
        if (featureId == android.R.id.home) {
            this.navigateUp();
            handled = true;
        }
        else {
            if (item.getItemId() == AppIds.menu_debug) {
                this.showDialog(0);
            }
            else if (item.getItemId() == AppIds.menu_report_bug) {
                Section feed = this.getFeed();
                List itemList = this.getItemList();

                if (itemList == null) {
                    this.launchReportIssue(feed, (String) null);
                }
                else {
                    StringBuilder itemDataBuilder = new StringBuilder();

                    FeedItem feedItem;
                    // Each item's string form is followed by a newline; for example, items a and b
                    // give "a\nb\n".
                    for (Iterator i = itemList.iterator(); i.hasNext(); itemDataBuilder.append(feedItem.toString()).append("\n")) {
                        feedItem = (FeedItem) i.next();
                    }

                    this.launchReportIssue(feed, itemDataBuilder.toString());
                }
            }
            else if (item.getItemId() == AppIds.menu_settings) {
                this.startActivity(new Intent(this, SettingsActivity.class));
            }
            else if (item.getItemId() == 457891 || item.getItemId() == AppIds.section_search) {
                ContentDrawerActivity.openContentDrawerForSearch(this);
            }

            handled = super.onMenuItemSelected(featureId, item);
        }

        return handled;
    }

    /**
     * Static helper for a simple dialog with a title, a message and the OK button.
     */
    public static DialogBuilder createDialog(int title, int message) {
        DialogBuilder dialog = new DialogBuilder();
        dialog.setTitleId(title);
        dialog.setMessageId(message);
        dialog.setPositiveButtonId(StringIds.ok_button);
        return dialog;
    }

    public final void showItemMenu(Section section, FeedItem item) {
        // Shown only after the first resume and for items with an id. Labels and listeners are
        // appended in pairs, so position i in the menu runs listener i, and the order of the
        // blocks below is the order on screen. Copy link and report are always present.
        if (this.resumed && item.id != null) {
            this.getContentView().performHapticFeedback(0);

            List labels = new ArrayList();
            List onClickListeners = new ArrayList();

            if (item.shareable == true) {
                flipboardManager.getUser();
                if (UserSession.isNotInLaunch() == true) {
                    labels.add(SocialHelper.getSendMessageLabel(item, this));
                    onClickListeners.add(new ShareItemAction(this, item));
                }

                labels.add(this.getResources().getString(StringIds.share_link));
                onClickListeners.add(new ShareItemLinkAction(this, item));
            }

            if (item.getSourceSection() != null) {
                labels.add(this.getResources().getString(StringIds.open_section));
                onClickListeners.add(new OpenItemSectionAction(this, item, section));
            }

            flipboardManager.getUser();
            if (UserSession.isNotInLaunch() == true) {
                labels.add(this.getResources().getString(StringIds.flip_item));
                onClickListeners.add(new FlipItemAction(this, section, item));
            }

            labels.add(this.getResources().getString(StringIds.copy_link));
            onClickListeners.add(new CopyItemLinkAction(this, item));
            labels.add(this.getResources().getString(StringIds.report_item));
            onClickListeners.add(new ReportItemAction(this, item, section));

            if (flipboardManager.flipsterEnabled && flipboardManager.debugActionsEnabled == true) {
                labels.add(this.getResources().getString(StringIds.debug_item));
                onClickListeners.add(new DebugItemAction(this, section, item));
            }

            if (flipboardManager.flipsterEnabled) {
                labels.add("dump item info");
                onClickListeners.add(new DumpItemInfoAction(this, item));
            }

            // Removal is offered only for a flipped item that the user owns and that is marked
            // removable.
            if (item.flipped == true && item.ownedByUser == true && item.removable) {
                labels.add(this.getResources().getString(StringIds.remove_item));
                onClickListeners.add(new RemoveItemAction(this, item, section));
            }

            DialogBuilder menuDialog = new DialogBuilder();
            menuDialog.setItems((CharSequence[]) labels.toArray(new CharSequence[0]));
            menuDialog.setItemClickListener(new ItemMenuClickListener(this, onClickListeners));
            menuDialog.show(this.getSupportFragmentManager(), "choose");
        }
    }

    /**
     * Builds the reference in a Bundle and copies five of its keys to the compose intent; a key
     * never set reads back as null. Status items take the title and author from the primary item.
     * Other items use their own title and excerpt. The link comes from the item itself first and
     * from the primary item otherwise.
     */
    protected final void openCompose(FeedItem item) {
        FeedItem primaryItem = item.getPrimaryItem();
        Bundle reference = new Bundle();
        reference.putString("flipboard.extra.reference", item.id);
        reference.putString("flipboard.extra.reference.type", item.type);

        if (item.type.equals("status")) {
            if (primaryItem.text != null) {
                reference.putString("flipboard.extra.reference.title", primaryItem.getStatusTitle());
            }

            if (primaryItem.authorDisplayName != null) {
                reference.putString("flipboard.extra.reference.author", primaryItem.authorDisplayName);
            }
        }
        else {
            if (item.title != null) {
                reference.putString("flipboard.extra.reference.title", item.title);
            }

            if (item.excerpt != null) {
                reference.putString("flipboard.extra.reference.excerpt", item.excerpt);
            }
        }

        if (item.sourceURL != null) {
            reference.putString("flipboard.extra.reference.link", item.sourceURL);
        }
        else if (primaryItem.sourceURL != null) {
            reference.putString("flipboard.extra.reference.link", primaryItem.sourceURL);
        }

        if (item.socialKey != null) {
            reference.putString("flipboard.extra.reference.service", item.socialKey);
        }

        Intent intent = new Intent(this, ComposeActivity.class);
        intent.putExtra("flipboard.extra.reference", reference.getString("flipboard.extra.reference"));
        intent.putExtra("flipboard.extra.reference.author", reference.getString("flipboard.extra.reference.author"));
        intent.putExtra("flipboard.extra.reference.link", reference.getString("flipboard.extra.reference.link"));
        intent.putExtra("flipboard.extra.reference.service", reference.getString("flipboard.extra.reference.service"));
        intent.putExtra("flipboard.extra.reference.title", reference.getString("flipboard.extra.reference.title"));
        this.startActivity(intent);
    }

    /**
     * Saves the item only when the user has a default section and the item has a source URL. The
     * callback gets that section's title and id.
     */
    protected final void sendItemAction(Section section, FeedItem item) {
        String sectionId = FlipboardManager.instance.getUser().getDefaultSectionId();

        if (sectionId != null && item.sourceURL != null) {
            String sectionTitle = flipboardManager.getConfigService(String.valueOf(sectionId)).getTitle();
            flipboardManager.getSelf().save(FlipboardManager.instance.getUser(), sectionId, section, item, new ItemActionResultCallback(this, sectionTitle, sectionId, item));
        }
    }

    /**
     * Passes the changed item to the user session.
     */
    protected void updateItem(FeedItem item) {
        flipboardManager.getUser().updateFeedItem(item);
    }

    /**
     * Empty hook that subclasses can override to react to an item update.
     */
    protected void onItemUpdated(FeedItem feedItem) {

    }
}
