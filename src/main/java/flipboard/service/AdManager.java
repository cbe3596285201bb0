/*
 * Runs an ad-selection script inside an offscreen web view and relays native page, section and ad
 * events to it. When onSizeChanged first sees a nonzero size, it either downloads the script
 * directly or starts a metadata loader. The script bytes go through loadAdManager to a background
 * thread that builds a preamble, then to the main thread where the web view is created; the
 * metadata listener later hands over ad metadata and calls markLoaded. Calls into the page are
 * sent as javascript: URLs, and several of them return early until loaded is true. The page's
 * local storage is requested on a counter-and-timer schedule, and writeLocalStorage and
 * readLocalStorage keep it in a private file that is read back on the next load.
 */
package flipboard.service;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;

import flipboard.app.FlipboardApplication;
import flipboard.gui.FLWebView;
import flipboard.io.Connectivity;
import flipboard.io.FetchManager;
import flipboard.io.ImageRequest;
import flipboard.util.AndroidUtil;
import flipboard.util.Log;
import flipboard.util.ObservableValue;
import flipboard.util.ObserverList;
import flipboard.util.Observer;
import flipboard.util.Strings;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Observers get AdEvent notifications such as ADMANAGER_LOADED and RELOAD_SECTION_ADS; the
 * preference listener lets a fullscreen toggle reset the recorded size.
 */
public final class AdManager extends ObserverList implements SharedPreferences.OnSharedPreferenceChangeListener {
    public static final Log log = Log.forTag("admanager");
    /**
     * Set by the constructor, so it refers to the most recently built manager.
     */
    public static AdManager instance = null;
    final FlipboardManager flipboardManager = FlipboardManager.instance;
    /**
     * The delayed local-storage request waiting to run, or null when none is armed;
     * LocalStorageTimerTask clears it after it fires.
     */
    TimerTask saveTask;
    /**
     * Page height recorded by onSizeChanged; it is zero until then and again after a fullscreen
     * change.
     */
    public int height;
    /**
     * Calls to scheduleLocalStorageRequest since the last immediate request; it is reset to zero
     * when it reaches 20.
     */
    int saveCounter;
    public int width;
    Context context;
    ServiceHolder consoleInterface;
    FLWebView webView;
    AdWebClient webViewClient;
    /**
     * Holds observers registered through applyJavascriptWithCallback; AdManagerWebViewSetup
     * creates it.
     */
    ObservableValue listenerHub;
    /**
     * Set by markLoaded after the metadata reaches the page and cleared by loadAdManager; it gates
     * the calls that need the script ready.
     */
    boolean loaded;
    private AdsMetadataLoader metadataLoader;
    private boolean adsEnabled;
    private boolean allowed;
    /**
     * Set when the fullscreen preference changes, so the next nonzero size report is ignored and
     * the one after it is recorded.
     */
    private boolean skipSizeUpdate;

    public AdManager(Context context) {
        // Ads are switched on only for tablets; this flag and allowed together make up isEnabled.
        adsEnabled = FlipboardApplication.instance.isTablet();
        allowed = true;
        this.context = context;
        instance = this;
    }

    /**
     * Replaces the private storage file with the given text, encoded in the platform default
     * charset. Write errors are logged and the stream is still closed, while failures opening or
     * closing the file reach the caller.
     */
    void writeLocalStorage(String data) throws IOException {
        FileOutputStream stream = context.openFileOutput("admanager_localstorage.json", 0);
        try {
            stream.write(data.getBytes());
        } catch (IOException e) {
            Log.errorLogger.logError(e);
        } finally {
            stream.close();
        }
    }

    // Requests the local storage right away every 20th call, otherwise 15 seconds after the first pending call.
    void scheduleLocalStorageRequest() {
        saveCounter++;
        // Example: call 1 arms a 15-second timer, calls 2 to 19 find it pending and only count,
        // and call 20 cancels it, requests at once and resets the counter; if the timer fires
        // first, the next call arms a new one.
        if (saveCounter == 20) {
            if (saveTask != null) {
                saveTask.cancel();
                saveTask = null;
            }
            requestLocalStorageData();
            saveCounter = 0;
        } else if (saveTask == null) {
            saveTask = new LocalStorageTimerTask(this);
            FlipboardManager.instance.sharedTimer.schedule(saveTask, 15000L);
        }
    }

    /**
     * Notifies only on the change from false to true, so repeated calls after one load send a
     * single ADMANAGER_LOADED.
     */
    void markLoaded() {
        if (!loaded) {
            loaded = true;
            notifyObservers(AdEvent.ADMANAGER_LOADED, null);
        }
    }

    /**
     * Clears loaded first, so gated page calls stop until the new script and its metadata are in
     * place; reading storage and building the preamble happen off the calling thread.
     */
    public final void loadAdManager(byte[] bytesBuffer) {
        loaded = false;
        Thread thread = new AdManagerLoadThread(this, "load-admanager", bytesBuffer);
        thread.start();
    }

    public final void chooseSectionAdSlots(Section section, int pageNumber, int columnCount, int currentCount, int totalCount) {
        chooseSectionAdSlots(section, pageNumber, columnCount, currentCount, totalCount, null);
    }

    /**
     * Asks the script to pick ad slots for a section page, passing the page size and orientation
     * as JSON; nothing is sent until loaded.
     */
    public final void chooseSectionAdSlots(Section section, int pageNumber, int columnCount, int currentCount, int totalCount, Activity activity) {
        // A zero in either value falls back to the recorded size; for example, (0, 600) with a
        // recorded 1024x768 becomes 1024x768.
        if (currentCount == 0 || totalCount == 0) {
            currentCount = width;
            totalCount = height;
        }
        Configuration c = context.getResources().getConfiguration();
        int orientation = c.orientation;
        boolean isLandscape = orientation == Configuration.ORIENTATION_LANDSCAPE;
        JSONObject obj = new JSONObject();
        JSONObject dimensions = new JSONObject();
        try {
            dimensions.put("width", currentCount);
            dimensions.put("height", totalCount);
            if (activity != null) {
                Point size = AndroidUtil.getDisplaySize(activity);
                int displayWidth = size.x;
                int displayHeight = size.y;
                dimensions.put("display_width", displayWidth);
                dimensions.put("display_height", displayHeight);
            }
            // With a 1024x768 landscape page and no activity, obj holds
            // {"landscape":{"width":1024,"height":768},"orientation":"landscape"}; an activity
            // adds display_width and display_height to the inner object.
            obj.put(isLandscape ? "landscape" : "portrait", dimensions);
            obj.put("orientation", isLandscape ? "landscape" : "portrait");
        } catch (JSONException e) {
            Log.errorLogger.logError(e);
            return;
        }
        if (loaded) {
            // If the recorded size was also zero, the screen size is used instead and overwrites
            // the earlier values.
            if (currentCount == 0 || totalCount == 0) {
                currentCount = AndroidUtil.getScreenWidth();
                totalCount = AndroidUtil.getScreenHeight();
                try {
                    dimensions.put("width", currentCount);
                    dimensions.put("height", totalCount);
                } catch (JSONException e) {
                    Log.errorLogger.logError(e);
                }
            }
            String userId = null;
            // The user id is sent only for sections from one specific service; otherwise the
            // quoted string "null" is passed.
            if (section != null && "nytimes".equals(section.getService())) {
                userId = FlipboardManager.instance.getUser().getUserId();
            }
            // String arguments go through JSONObject.quote so they arrive as JavaScript string
            // literals, while the page numbers and obj are inserted as a number and an object
            // literal.
            String script = Strings.format("FLDefaultAdManager.chooseSectionAdSlots(%s, %s, %s, %d, %d, %s, %s);",
                    JSONObject.quote(String.valueOf(section.getLocalId())), JSONObject.quote(String.valueOf(section.getMeta().service)),
                    JSONObject.quote(String.valueOf(flipboardManager.deviceType)), pageNumber, columnCount,
                    JSONObject.quote(userId == null ? "null" : userId), obj.toString());
            final String runnableScript = script;
            Runnable runnable = new ScriptEvalRunnable(this, runnableScript);
            // WebView calls must happen on the main thread, so evaluation is posted there.
            flipboardManager.runOnMainThread(runnable);
        }
    }

    /**
     * Calls functionName.apply(context, data) in the page. Both arguments are inserted verbatim,
     * so the caller must pass valid JavaScript expressions, and the call is dropped before loaded.
     */
    public final void applyJavascript(String functionName, String context, String data) {
        if (loaded) {
            String url = Strings.format("javascript:%s.apply(%s, %s)", functionName, context, data);
            webView.loadUrl(url);
        }
    }

    public final void applyJavascriptWithCallback(String functionName, String context, String data, Observer observer) {
        if (loaded) {
            if (observer != null) {
                // The observer is registered before the script runs, so a reply cannot arrive
                // before anyone listens; callers drop it with removeListener.
                listenerHub.addObserver(observer);
            }
            String url = Strings.format("javascript:%s.apply(%s, %s)", functionName, context, data);
            webView.loadUrl(url);
        }
    }

    public final void removeListener(Observer observer) {
        listenerHub.removeObserver(observer);
    }

    /**
     * Asks the page to send its local storage back through the bridge; both the 20th-call path and
     * the timer task use it.
     */
    final void requestLocalStorageData() {
        String url;
        url = "javascript:FLDefaultAdManager.getLocalStorageDataOverBridge();";
        webView.loadUrl(url);
    }

    public final void downloadAdsMetadata(String adsMetadataURL) {
        // AdsMetadataDownloadListener receives the request's state changes, forwards the body to
        // the page and detaches itself.
        ImageRequest imageRequest = FlipboardManager.instance.getNetworkManager().fetch(adsMetadataURL, true, true);
        AdsMetadataDownloadListener downloadListener = new AdsMetadataDownloadListener(this, adsMetadataURL);
        imageRequest.addObserver(downloadListener);
    }

    public final void reloadSectionAds() {
        notifyObservers(AdEvent.RELOAD_SECTION_ADS, null);
    }

    public static boolean shouldShowHitRects() {
        return FlipboardManager.instance.prefs.getBoolean("show_hitrects_for_ads", false);
    }

    public final void clearLocalStorage() {
        deleteLocalStorageFile();
    }

    private void deleteLocalStorageFile() {
        File f = context.getFileStreamPath("admanager_localstorage.json");
        if (f != null && f.exists()) {
            f.delete();
        }
    }

    /**
     * Builds one AdSlotImages per array element, in order, and starts image fetches for each
     * portrait or landscape asset present. A non-object element throws JSONException and no list
     * is returned.
     */
    public static List parseSectionAds(JSONArray jsonArray) throws JSONException {
        List<AdSlotImages> list = new ArrayList<AdSlotImages>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            AdSlotImages adSlotImages = new AdSlotImages(jsonObject);
            if (adSlotImages.portraitAsset != null) {
                adSlotImages.portraitImageRequest = FetchManager.instance.fetchImage(adSlotImages.portraitAsset);
            }
            if (adSlotImages.landscapeAsset != null) {
                adSlotImages.landscapeImageRequest = FetchManager.instance.fetchImage(adSlotImages.landscapeAsset);
            }
            list.add(adSlotImages);
        }
        return list;
    }

    // Returns the saved local storage JSON, or null when it is missing or not valid JSON.
    final String readLocalStorage() {
        FileInputStream fis = null;
        BufferedInputStream bis;
        String result = null;
        try {
            File f = context.getFileStreamPath("admanager_localstorage.json");
            if (f != null && f.exists()) {
                fis = context.openFileInput("admanager_localstorage.json");
                bis = new BufferedInputStream(fis);
                byte[] buffer = new byte[bis.available()];
                bis.read(buffer);
                // Encoded CR and LF sequences are removed before decoding, so they never turn into
                // line breaks in the decoded text.
                String storage = new String(buffer, "UTF-8").replaceAll("%0D|%0A", "");
                String needssToBeEscaped = "twitter/user/";
                String escaped = "twitter/user%2F";
                // Malformed percent sequences make decoding throw IllegalArgumentException, which
                // is logged and yields null; for example, %7B%22a%22%3A1%7D decodes to {"a":1}.
                String t = URLDecoder.decode(storage, "UTF-8");
                // After decoding, the slash that follows this fixed path prefix is re-encoded as
                // %2F.
                t = t.replaceAll(needssToBeEscaped, escaped);
                try {
                    // Parsed only to validate; an unparsable file is deleted so the next load
                    // starts without it.
                    new JSONObject(t);
                    result = t;
                } catch (JSONException e) {
                    deleteLocalStorageFile();
                }
            }
        } catch (IOException e) {
            Log.errorLogger.logError(e);
        } catch (IllegalArgumentException e) {
            Log.errorLogger.logError(e);
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    Log.errorLogger.logError(e);
                }
            }
        }
        return result;
    }

    /**
     * Tells the page about the newly entered section, on the main thread; it is ignored until
     * loaded.
     */
    public final void sectionChanged(Section section) {
        if (loaded) {
            Runnable runnable = new SectionEnterRunnable(this, section);
            flipboardManager.runOnMainThread(runnable);
        }
    }

    public final void markSectionAdViewed(AdSlotImages ad) {
        // The ad's JSON is inserted as an object literal; unlike the section calls, these page
        // notifications are sent whether or not loaded is set.
        String url = Strings.format("javascript:FLDefaultAdManager.markSectionAdViewed(%s)", ad.json);
        webView.loadUrl(url);
    }

    public final void didInteractWithAd(AdSlotImages ad, String interactionType) {
        // The interaction type is quoted as a string, and a null type becomes the string "null".
        String url = Strings.format("javascript:FLDefaultAdManager.didInteractWithAd(%s, %s)", ad.json, JSONObject.quote(String.valueOf(interactionType)));
        webView.loadUrl(url);
    }

    public final void didFlipPastPageIndex(int pageIndex) {
        String url = Strings.format("javascript:FLDefaultAdManager.didFlipPastPageIndex(%s)", pageIndex);
        webView.loadUrl(url);
    }

    public final void didFlipToPageIndex(int pageIndex) {
        String url = Strings.format("javascript:FLDefaultAdManager.didFlipToPageIndex(%s)", pageIndex);
        webView.loadUrl(url);
    }

    public final boolean areAdsAllowed() {
        return allowed;
    }

    public final void onSizeChanged(int w, int h) {
        // Acts only while no size is recorded and the new size is nonzero, so later resizes are
        // ignored until a fullscreen change clears width and height. Example: after a fullscreen
        // toggle, the first nonzero report consumes skipSizeUpdate and the second is recorded.
        if ((width == 0 || height == 0) && w != 0 && h != 0) {
            if (skipSizeUpdate) {
                skipSizeUpdate = false;
            } else {
                width = w;
                height = h;
                final SharedPreferences prefs = FlipboardManager.instance.prefs;
                // Registered here so fullscreen changes can reset the size once it has been
                // recorded.
                prefs.registerOnSharedPreferenceChangeListener(this);
                // When offline or without an ad config, ads are released instead of loaded.
                if (!Connectivity.instance.isOnline()) {
                    flipboardManager.releaseAds();
                } else {
                    if (flipboardManager.getUserSettings() != null && flipboardManager.getUserSettings().adConfig != null) {
                        // A loader from an earlier size report is cancelled before a new load
                        // starts.
                        if (metadataLoader != null) {
                            metadataLoader.cancel();
                        }
                        boolean useLocalAdmanager = prefs.getBoolean("use_local_admanager", false);
                        // The debug path downloads the script from a preference URL, defaulting to
                        // the configured ad manager URL, and feeds it to loadAdManager through
                        // AdManagerDownloadListener.
                        if (useLocalAdmanager) {
                            flipboardManager.getNetworkManager();
                            String adManagerUrl = FetchManager.getAdManagerUrl(flipboardManager.getUserSettings().adConfig);
                            String url = prefs.getString("admanager_location", adManagerUrl);
                            ImageRequest imageRequest = flipboardManager.getNetworkManager().fetch(url, true, true);
                            AdManagerDownloadListener observer = new AdManagerDownloadListener(this, url);
                            imageRequest.addObserver(observer);
                        } else {
                            flipboardManager.getNetworkManager();
                            String adsManagerUrl = FetchManager.getAdManagerUrl(flipboardManager.getUserSettings().adConfig);
                            metadataLoader = new AdsMetadataLoader();
                            // Otherwise the metadata request starts through the loader, which a
                            // later size report or destroyWebView can cancel.
                            metadataLoader.start(flipboardManager.requestAdsMetadata(adsManagerUrl, metadataLoader));
                        }
                    } else {
                        flipboardManager.releaseAds();
                    }
                }
            }
        }
    }

    public final void pauseTimers() {
        // WebView.pauseTimers pauses timers for every web view in the process, so it is skipped
        // when FLWebView asks to keep them running.
        if (webView != null && !FLWebView.keepTimersRunning) {
            webView.pauseTimers();
        }
    }

    public final void destroyWebView() {
        if (webView != null) {
            // Loading is stopped before destroy, and the field is cleared so later null checks see
            // no page.
            webView.stopLoading();
            webView.destroy();
            webView = null;
        }
        if (metadataLoader != null) {
            metadataLoader.cancel();
        }
    }

    /**
     * Observers added after the load immediately get ADMANAGER_LOADED, so registering late does
     * not miss the event.
     */
    @Override
    public final synchronized void addObserver(Observer ob) {
        super.addObserver(ob);
        if (loaded) {
            notifyObserver(ob, AdEvent.ADMANAGER_LOADED, null);
        }
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // Clearing the size and arming skipSizeUpdate makes onSizeChanged ignore the next nonzero
        // report and record the one after it, which also starts the load again.
        if (key.equals("fullscreen")) {
            width = height = 0;
            skipSizeUpdate = true;
        }
    }

    /**
     * Ads are shown on tablets while they are allowed.
     */
    public final boolean isEnabled() {
        return adsEnabled && allowed;
    }

    /**
     * The ad manager's script has loaded.
     */
    public final boolean isReady() {
        return loaded;
    }
}
