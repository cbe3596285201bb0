/*
 * Shows a magazine article in a web view and turns it into flip pages. The constructor builds the
 * page url and sets up the web view, then hands the load to a DeferredLoadThread. injectPageState
 * works out the CSS viewport, records size properties on the usage event and posts a script of
 * window globals to the main thread. The page answers through FLBridge with its content height and
 * width and its HTML, which set up the pages and the link lookups. onLayout and
 * onDetachedFromWindow signal waiters on layoutLock through laidOut and attached, and drawContent
 * paints the bars and the web view shifted to the page at targetIndex.
 */
package flipboard.gui.item;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;

import flipboard.activities.DetailActivity;
import flipboard.activities.DetailTabletActivity;
import flipboard.activities.FlipboardActivity;
import flipboard.app.AppIds;
import flipboard.app.FlipboardApplication;
import flipboard.app.LayoutRes;
import flipboard.app.StringIds;
import flipboard.gui.FLWebView;
import flipboard.gui.MessageToast;
import flipboard.gui.SocialBarTablet;
import flipboard.gui.flip.FlipmagWebPager;
import flipboard.io.Connectivity;
import flipboard.io.UsageEvent;
import flipboard.model.FeedItem;
import flipboard.model.ConfigService;
import flipboard.service.AdManager;
import flipboard.service.FlipboardManager;
import flipboard.service.audio.AudioManager2;
import flipboard.util.DateFormatter;
import flipboard.util.Log;
import flipboard.util.Observer;
import flipboard.util.Strings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class FlipmagDetailView extends FlipmagWebPager {
    public static final Log FLIPMAG_LOG = Log.getLog("flipmag");

    /**
     * Set only when the item type is not "status"; otherwise it stays null, which the null checks
     * in onDetachedFromWindow allow for.
     */
    FLWebView flipmagWebView;
    View loadingView;
    /**
     * Set by markContentLoaded or onPaginationFinished; setContentWidth re-orients pages only once
     * this is true.
     */
    boolean contentLoaded;
    private SocialBarTablet socialBar;
    /**
     * The web view's size in CSS pixels (device size over scale, rounded up), set by
     * injectPageState.
     */
    float cssHeight;
    float cssWidth;
    /**
     * Created lazily by parseHTMLForLinks before the first magazine lookup.
     */
    Map pendingRequests;
    /**
     * Distinct hrefs found in the page's HTML, kept across calls so a link already stored is not
     * added twice.
     */
    List links;
    private SharedPreferences prefs;
    private final boolean ready = false;
    /**
     * Taken from the host activity on the first injectPageState and reused after that.
     */
    UsageEvent usageLogger;
    String url;
    boolean flipmagToFlipmagLinks = false;
    /**
     * True only while drawContent is painting.
     */
    boolean drawing;


    /**
     * Guards laidOut; onLayout notifies one waiter, and onDetachedFromWindow wakes all of them.
     */
    final Object layoutLock = new Object();
    boolean laidOut = false;

    /**
     * May be null; injectPageState checks it before reading it.
     */
    final AdManager adManager;

    final AudioManager2 audioPlayer;
    Observer audioListener;
    /**
     * Cleared on detach, so a waiter woken through layoutLock can tell a detach from a finished
     * layout.
     */
    boolean attached = true;

    /** The item shown; null for an article opened by its url. */
    FeedItem item;
    /** The article's height in device pixels, as the page last reported it. */
    int contentHeight;
    /** The size of one page along the paging direction, in device pixels. */
    float pageSize;
    /** When set, links leaving the magazine are not opened. */
    boolean externalLinksDisabled;
    /** The social bar style the magazine asked for, per page. */
    final Map<Integer, String> socialBarStyles = new HashMap<Integer, String>();
    /** The source magazine of each linked article, by the article's url. */
    final Map<String, String> sourceMagazineUrls = new HashMap<String, String>();

    /**
     * Opens the item by its own base url and type.
     */
    public FlipmagDetailView(FlipboardActivity flipboardActivity, FeedItem feedItem) {
        this(flipboardActivity, feedItem, null);
    }


    /**
     * When str is non-null, it is used as the url and the item type counts as empty, so feedItem
     * is not read for either.
     */
    public FlipmagDetailView(FlipboardActivity flipboardActivity, FeedItem feedItem, String str) {
        super(flipboardActivity);
        this.adManager = serviceHub.getAds();
        this.audioPlayer = serviceHub.getAudioPlayer();

        // find the views from XML
        item = feedItem;
        // Must run before the findViewById calls below, which look up views from this layout.
        inflate(flipboardActivity, LayoutRes.flipmag_detail_view, this);

        detailActionBar = (InflateableDetailView.DetailActionBar) findViewById(AppIds.action_bar);
        detailActionBar.setLeftButtonVisible(false, false);
        detailActionBar.setRightButtonVisible(true, false);
        // Only the horizontal layout has a social bar; otherwise socialBar stays null and
        // drawContent skips it.
        if (horizontal) {
            socialBar = (SocialBarTablet) findViewById(AppIds.social_bar);
        }
        loadingView = detailActionBar.findViewById(AppIds.loading_indicator);

        // animate the loading view
        final Animation animation = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in);
        loadingView.startAnimation(animation);
        loadingView.setVisibility(VISIBLE);

        final String baseUrl;
        touchBlocked = true;
        String itemType;
        String pageUrl;
        if (str != null) {
            itemType = "";
            // "%26" is turned back into "&", so the passed url's query parts are separate
            // parameters again.
            baseUrl = str.replaceAll("%26", "&");
        } else {
            itemType = feedItem.type;
            baseUrl = feedItem.baseUrl;
        }
        // Example: off horizontal, "…?url=x" becomes "…?url=x&formFactor=phone". A url that
        // already has the flag is left alone. The "&" assumes the base url already carries a
        // query.
        pageUrl = (horizontal || baseUrl.contains("&formFactor=phone")) ? baseUrl : baseUrl.concat("&formFactor=phone");


        // Scale is the display density rounded down to two decimals: density 1.3312 gives
        // floor(133.12) = 133, so scale is 1.33.
        double floor = Math.floor(100.0f * getResources().getDisplayMetrics().density);
        scale = (float) (floor / 100.0d);
        prefs = flipboardActivity.prefs;

        // optionally load the page through the beta flipmag or a proxy server
        if (prefs.getBoolean("use_flipmag_proxy", false)) {
            String defaultProxyServer = "http://cdn.example/flipmag-beta/flipmag";
            String flipmagProxyServer = prefs.getString("flipmag_proxy_server", defaultProxyServer);
            // When the proxy server is on the same host, only the path switches to the beta
            // magazine.
            if (flipmagProxyServer.contains("cdn.example")){
                pageUrl = pageUrl.replace("http://cdn.example/flipmag", "http://cdn.example/flipmag-beta/flipmag");
            } else {
                // Otherwise everything up to and including "/flipmag?url=" is cut off, leaving the
                // bare article url. That url is then appended to the proxy's article-proxy query.
                String str_ = "/flipmag?url=";
                int index = pageUrl.indexOf(str_);
                if (index >=0){
                    index += str_.length();
                    pageUrl = pageUrl.substring(index);
                }
                flipmagProxyServer = flipmagProxyServer + "/?url=" + "tools/articleproxy/proxy.php%3Furl%3D";
                pageUrl = flipmagProxyServer + pageUrl;
            }
        }

        if (prefs.getBoolean("flipmag_to_flipmag_links", false)){
            flipmagToFlipmagLinks = true;
        }

        // The web view is set up and loaded only for non-status items.
        if (!"status".equals(itemType) && pageUrl != null) {
            flipmagWebView = (FLWebView) findViewById(AppIds.web_view);
            flipmagWebView.setOnTouchListener(new FlipmagDisabledTouchListener(this));
            flipmagWebView.setScrollListener(new FlipmagScrollListener(this));
            flipmagWebView.setHorizontalScrollBarEnabled(false);
            flipmagWebView.setVerticalScrollBarEnabled(false);
            flipmagWebView.setPadding(0, 0, 0, 0);
            flipmagWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
            flipmagWebView.setHapticFeedbackEnabled(false);
            flipmagWebView.setOnLongClickListener(new FlipmagLongClickListener2(this));
            WebSettings settings = flipmagWebView.getSettings();
            // With zoom, overview mode and the wide viewport off, the page is laid out at the
            // view's own width, which the CSS size in injectPageState is based on.
            settings.setPluginState(WebSettings.PluginState.OFF);
            settings.setLoadWithOverviewMode(false);
            settings.setUseWideViewPort(false);
            settings.setBuiltInZoomControls(false);
            settings.setSupportZoom(false);
            // Cache mode 2 (LOAD_NO_CACHE) always fetches from the network while online. Offline,
            // -1 (LOAD_DEFAULT) lets cached copies serve.
            if (Connectivity.instance.isConnected()) {
                settings.setCacheMode(2);
            } else {
                settings.setCacheMode(-1);
            }
            // Appends OS release, SDK level, maker and model, for example
            // ".../4.4(19)/maker/model".
            settings.setUserAgentString(settings.getUserAgentString() + "/" + Build.VERSION.RELEASE + "(" + Build.VERSION.SDK_INT + ")" + "/" + Build.MANUFACTURER + "/" + Build.MODEL);
            // The page reaches FLBridge as window.FLBridgeAndroid. FlipmagViewHolder is registered
            // under the name console.
            flipmagWebView.addJavascriptInterface(new FLBridge(this), "FLBridgeAndroid");
            flipmagWebView.addJavascriptInterface(new FlipmagViewHolder(this), "console");
            setWebView(flipmagWebView);
            setDetailView(this);



            flipmagWebView.setWebViewClient(new FlipmagDetailClient(this, getContext()));

            flipmagWebView.setOnTouchListener(new FlipmagMoveTouchListener(this));


            // The page url is loaded on a separate thread, so the constructor returns before
            // loading begins.
            new DeferredLoadThread(this, "FlipMagDetailView", pageUrl).start();
        }
    }


    /**
     * str is passed on unchanged to JavascriptLoadRunnable along with the built script.
     */
    public final void injectPageState(String str) {
        // Offline, the loading view is hidden and a toast is shown, and no script is built.
        if (!Connectivity.instance.isConnected()) {
            hideLoadingView();
            MessageToast.showMessage((FlipboardActivity) getContext(), getContext().getResources().getString(StringIds.no_network));
            return;
        }
        StringBuilder sb = new StringBuilder();
        // Example: a 1080x1776 web view at scale 3.0 gives cssWidth 360 and cssHeight 592.
        float ceil = FloatMath.ceil(((float) flipmagWebView.getWidth()) / scale);
        float ceil2 = FloatMath.ceil(((float) flipmagWebView.getHeight()) / scale);
        cssWidth = ceil;
        cssHeight = ceil2;
        float f = cssWidth;
        float f2 = ceil2;
        if (horizontal) {
            // The horizontal viewport is sized against a 1024x768 landscape or 768x1024 portrait
            // reference. Whichever of the two ratios is larger is kept. Example, landscape with
            // CSS 1280x752: 1024/1280 = 0.8 and 768/752 ≈ 1.021, so f5 ≈ 1.021, f = 752·1.021 ≈
            // 768 and f2 = 1280·1.021 ≈ 1307.
            float f3 = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 1024.0f : 768.0f;
            float f4 = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 768.0f : 1024.0f;
            f = f3 / cssWidth;
            float f5 = f4 / cssHeight;
            if (f > f5) {
                f5 = f;
            }
            f = cssHeight * f5;
            f2 = f5 * cssWidth;
        }
        // Device sizes are CSS size times scale. Rounding up can make them a little larger than
        // the view, for example 1081/3 → 361 → 1083.
        pageHeight = cssHeight * scale;
        pageWidth = cssWidth * scale;
        // The field pageSize takes the paging dimension: width for horizontal paging, height
        // otherwise.
        pageSize = horizontal ? pageWidth : pageHeight;
        if (usageLogger == null) {
            // The host must be a DetailActivity or a DetailTabletActivity; any other context fails
            // the cast.
            usageLogger = getContext()instanceof DetailActivity ? ((DetailActivity) getContext()).getViewTracker() : ((DetailTabletActivity) getContext()).getUsageEvent();
        }
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // When the viewport is wider than tall, every ratio below is width over height, otherwise
        // height over width. This holds for the screen, the web view and the viewport alike.
        boolean wide = f > f2;
        usageLogger.properties.set("screensize", Strings.format("%dx%d", Integer.valueOf(displayMetrics.widthPixels), Integer.valueOf(displayMetrics.heightPixels)));
        usageLogger.properties.set("screensize-aspectratio", Strings.format("%.2f", Float.valueOf(wide ? ((float) displayMetrics.widthPixels) / ((float) displayMetrics.heightPixels) : ((float) displayMetrics.heightPixels) / ((float) displayMetrics.widthPixels))));
        String webAspectRatio = Strings.format("%.2f", Float.valueOf(wide ? ((float) flipmagWebView.getWidth()) / ((float) flipmagWebView.getHeight()) : ((float) flipmagWebView.getHeight()) / ((float) flipmagWebView.getWidth())));
        usageLogger.properties.set("websize", Strings.format("%dx%d", Integer.valueOf(flipmagWebView.getWidth()), Integer.valueOf(flipmagWebView.getHeight())));
        usageLogger.properties.set("websize-aspectratio", webAspectRatio);
        usageLogger.properties.set("viewport", Strings.format("%.0fx%.0f", Float.valueOf(f), Float.valueOf(f2)));
        usageLogger.properties.set("viewport-aspectratio", Strings.format("%.2f", Float.valueOf(wide ? f / f2 : f2 / f)));
        boolean portrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        // This local pageSize hides the field of the same name from here on.
        String pageSize = Strings.format("{ width: %s, height: %s }", Float.valueOf(f), Float.valueOf(f2));
        String rotatedPageSize = Strings.format("{ width: %s, height: %s }", Float.valueOf(f2), Float.valueOf(f));
        String pageSizes = Strings.format("window.flipboardPageSizes = { portrait: %s, landscape: %s };", pageSize, rotatedPageSize);
        // Only the key order changes here: the first (f, f2) size always goes to the first key.
        // Example: f = 768, f2 = 1307 gives portrait {768, 1307} and landscape {1307, 768}.
        if (f > f2) {
            pageSizes = Strings.format("window.flipboardPageSizes = { landscape: %s, portrait: %s };", pageSize, rotatedPageSize);
        }
        sb.append(pageSizes);
        sb.append("window.flipboardOrientation = ");
        // 0 means portrait; every other orientation is sent as 90.
        sb.append(portrait ? 0 : 90);
        sb.append(";");
        sb.append("window.flipboardMagazine = true;");
        sb.append("window.flipboardCloseAction = true;");
        sb.append("window.flipboardSignalTapToClose = true;");
        sb.append("window.flipboardNeedsPageReady = true;");
        sb.append("window.flipboardBridgeEnabled = true;");
        sb.append("window.flipboardShowImageEnabled = true;");
        sb.append("window.flipboardNativeFlip = true;");
        sb.append("window.flipboardUsageEnabled = true;");
        sb.append("window.flipboardUseClickEventsInsteadOfTaps = true;");
        sb.append("window.flipboardSocialBarHeight = ");
        // The action bar height is sent in CSS pixels.
        sb.append(((float) detailActionBar.getHeight()) / scale);
        sb.append(";");
        if (adManager != null && adManager.isEnabled()) {
            sb.append("window.flipboardAdManagerEnabled = true;");
            sb.append("window.flipboardDynamicAdSlot = true;");
        }
        if (this.prefs.getBoolean("show_hitrects_for_ads", false)) {
            sb.append("window.flipboardShowClickRect = true;");
        }
        String str2 = null;
        // A subscription status is looked up only for the "nytimes" service when its config has an
        // end-of-article. A null or empty status is written as JS null, otherwise single-quoted.
        if (!(item == null || item.service == null || !item.service.equals("nytimes") || !FlipboardManager.instance.getConfigService(item.service).hasEndOfArticle)) {
            str2 = FlipboardManager.instance.getUser().getNytimesStatus();
        }
        sb.append("window.flipboardServiceSubscriptionStatus = ");
        sb.append((str2 == null || str2.length() <= 0) ? "null" : "'" + str2 + "'");
        sb.append(";");
        String str3 = null;
        // For the same service, the account url is escaped and sent as double-quoted
        // end-of-article HTML. It is left out when empty.
        if (!(item == null || item.service == null || !item.service.equals("nytimes"))) {
            ConfigService section = FlipboardManager.instance.getConfigService(item.service);
            if (section.hasEndOfArticle) {
                str3 = FlipboardManager.instance.getUser().getAccountUrl(section);
            }
        }
        if (str3 != null && str3.length() > 0) {
            sb.append("window.flipboardEndOfArticleHTML = ");
            sb.append("\"" + DateFormatter.escapeForJavascript(str3) + "\"");
            sb.append(";");
        }
        sb.append("window.flipboardAudio = true;");
        if (audioPlayer != null && audioPlayer.isActive() && audioPlayer.getCurrentItem() != null) {
            sb.append("window.flipboardAudioUrl=\"");
            String audioUrl = audioPlayer.getCurrentItem().url;
            sb.append(audioUrl == null ? "" : DateFormatter.escapeForJavascript(audioUrl));
            sb.append("\";");
            // Audio state 3 means playing, 2 paused and 1 anything else.
            int audioState = audioPlayer.isPlaying() ? 3 : audioPlayer.isPaused() ? 2 : 1;
            sb.append("window.flipboardAudioState=");
            sb.append(audioState);
            sb.append(";");
            sb.append("window.flipboardAudioTime=");
            // The position is integer-divided by 1000, for example 65400 → 65. It is 0 unless
            // playing.
            sb.append(audioPlayer.isPlaying() ? audioPlayer.getCurrentPosition() / 1000 : 0);
            sb.append(";");
        }
        // The script is run from the main thread, where web view calls belong.
        FlipboardManager.instance.postToMain(new JavascriptLoadRunnable(this, sb, str));
    }

    @Override
    protected final void onLayout(boolean z, int i, int i2, int i3, int i4) {
        super.onLayout(z, i, i2, i3, i4);
        // Every child fills the whole view, for example l = 0 and r = 1080 give a width of 1080.
        for (int childCount = getChildCount() - 1; childCount >= 0; childCount--) {
            getChildAt(childCount).layout(0, 0, i3 - i, i4 - i2);
        }
        synchronized (layoutLock) {
            laidOut = true;
            layoutLock.notify();
        }
    }

    /** The page reported its content height (device pixels): the pages follow it. */
    final void setContentHeight(int height) {
        // Unlike FLBridge.setContentHeight, this also keeps the height, which the summary in
        // scheduleTextureCheck reads.
        contentHeight = height;
        preparePage(height);
    }

    /** The article is laid out in pages; its width arrives next (FLBridge.setContentWidth). */
    final void markContentLoaded() {
        // Pages are not re-oriented here; FLBridge.setContentWidth does that when the width
        // arrives in horizontal mode.
        contentLoaded = true;
    }

    /** The article is laid out in pages: the flip pages are made for them. */
    final void onPaginationFinished() {
        contentLoaded = true;
        updatePageOrientation();
    }

    /** The page at pageIndex changed (audio state, a late image): its picture is taken again. */
    final void updateSnapshot(int pageIndex) {
        ensurePages(pageIndex);
    }

    /**
     * Can be called from any thread. Off the main thread the view change is posted as a
     * HideBannerRunnable.
     */
    final void hideLoadingView() {
        if (loadingView != null && loadingView.getVisibility() == VISIBLE) {
            if (serviceHub.isMainThread()) {
                loadingView.setVisibility(GONE);
            } else {
                serviceHub.postToMain(new HideBannerRunnable(this));
            }
        }
        // Touch is unblocked at once, on any thread, even when the loading view is already hidden.
        touchBlocked = false;
    }

    @Override
    protected final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (audioPlayer != null && audioListener != null) {
            audioPlayer.removeObserver(audioListener);
        }
        if (flipmagWebView != null) {
            flipmagWebView.stopLoading();
        }
        attached = false;
        synchronized (layoutLock) {
            layoutLock.notifyAll();
        }
        if (flipmagWebView != null) {
            flipmagWebView.destroy();
        }
    }

    public final void scheduleTextureCheck() {
        // debug summary of the page; it is not written anywhere
        String summary = "-- Flipmag --\nurl: " + url + "\ncontentHeight: " + contentHeight + "\npixelDeviceRatio: " + scale
                + "\nresolution: w - " + pageWidth + " h - " + pageHeight;
    }

    /**
     * Passes the page's whole html element to the bridge's dumpHTML.
     */
    public final void cancelScheduledCheck() {
        flipmagWebView.loadUrl("javascript:FLBridgeAndroid.dumpHTML(document.getElementsByTagName('html')[0].innerHTML)");
    }

    /** The magazine page's own options, shown or hidden by its script. */
    public final void toggleFlipmag() {
        flipmagWebView.loadUrl("javascript:FLToggleOptions()");
    }

    /**
     * The page's HTML goes to FLBridge.parseHTML, which collects links and looks up their
     * magazines.
     */
    public final void parseHtml() {
        flipmagWebView.loadUrl("javascript:FLBridgeAndroid.parseHTML(document.getElementsByTagName('html')[0].innerHTML)");
    }

    /**
     * The outer save and restore undo every clip and translation made here.
     */
    public final void drawContent(Canvas canvas) {
        canvas.save();
        drawing = true;
        // The action bar is drawn and clipped off only when the current page's mode is not
        // "hidden".
        if (!(pageModes.containsKey(targetIndex) && ((String) pageModes.get(targetIndex)).equals("hidden"))) {
            detailActionBar.draw(canvas);
            canvas.clipRect(0, detailActionBar.getHeight(), canvas.getWidth(), canvas.getHeight());
        }
        if (socialBar != null) {
            canvas.save();
            canvas.translate(0.0f, (float) (canvas.getHeight() - socialBar.getHeight()));
            socialBar.draw(canvas);
            canvas.restore();
            // The social bar is painted at the bottom, and that strip is clipped away from the web
            // view.
            canvas.clipRect(0, 0, canvas.getWidth(), canvas.getHeight() - socialBar.getHeight());
        }
        // Tablets shift left one page width per index and down by the bar's height, for example
        // targetIndex 2 with pageWidth 1280 gives -2560. Phones shift up one page height per
        // index.
        if (FlipboardApplication.instance.isTablet()) {
            canvas.translate(-pageWidth * ((float) targetIndex), (float) detailActionBar.getHeight());
        } else {
            canvas.translate(0.0f, -pageHeight * ((float) targetIndex));
        }
        flipmagWebView.draw(canvas);
        canvas.restore();
        drawing = false;
    }

    /**
     * Bridge object the page calls through window.FLBridgeAndroid. Its methods run on the web
     * view's own thread, not the main thread.
     */
    static class FLBridge {
        final FlipmagDetailView owner;

        FLBridge(FlipmagDetailView magDetailView) {
            owner =  magDetailView;

        }

        /**
         * Handles log calls from Javascript; the messages are discarded.
         */
        @JavascriptInterface
        public void log(String str) {
        }

        /**
         * Receives the content height of the page in CSS pixels.
         */
        @JavascriptInterface
        public void setContentHeight(String str) {
            // CSS pixels are turned into device pixels and rounded up, for example "900" at scale
            // 2.0 gives 1800. A value that is not a whole number fails Integer.parseInt.
            owner.preparePage((int) FloatMath.ceil(((float) Integer.parseInt(str)) * owner.scale));
        }

        @JavascriptInterface
        public void setContentWidth(String str) {
            // The total width is converted the same way. Pages are re-oriented only when
            // horizontal and after the content has loaded.
            owner.setTotalWidth((int) Math.ceil((double) (((float) Integer.parseInt(str)) * owner.scale)));
            if (owner.horizontal && owner.contentLoaded) {
                owner.updatePageOrientation();
            }
        }

        @JavascriptInterface
        public void dumpHTML(String str) {
        }

        @JavascriptInterface
        public void parseHTML(String str) {
            parseHTMLForLinks(str);
        }

        @JavascriptInterface
        public void parseHTMLForLinks(String str) {
            // Finds each exact `<a href="` and takes the text up to the next double quote, for
            // example `<a href="x.html">` gives "x.html". Other attribute orders or single quotes
            // are not matched.
            int i = 0;
            while (true) {
                int indexOf = str.indexOf("<a href=\"", i);
                if (indexOf < 0) {
                    break;
                }
                int length = indexOf + "<a href=\"".length();
                i = str.indexOf("\"", length);
                String substring = str.substring(length, i);
                if (owner.links == null) {
                    owner.links = new ArrayList();
                }
                if (!owner.links.contains(substring)) {
                    owner.links.add(substring);
                }
            }
            // Each call starts a lookup for every stored link, including those found by earlier
            // calls.
            if (owner.links != null && !owner.links.isEmpty()) {
                Iterator<String> it = owner.links.iterator();
                while (it.hasNext()) {
                    String str_link = it.next();
                    if (owner.pendingRequests == null) {
                        owner.pendingRequests = new HashMap();
                    }
                    MagazineInfoCallback magazineInfoCallback = new MagazineInfoCallback(owner, str_link);
                    // The lookup gets the url-encoded link, while the callback keeps the raw one.
                    FlipboardManager.instance.fetchSourceMagazine(FlipboardManager.instance.getUser(), DateFormatter.encode(str_link), magazineInfoCallback);
                }
            }
        }
    }

}
