/*
 * Shows a magazine-style article by loading a paginated HTML page into an embedded web view and
 * drawing one page of it at a time. The constructor sets up the web view, registers the
 * FLBridgeAndroid bridge and starts a load thread. injectPageSettings then measures the view and
 * posts a script of window globals that give the page its size, orientation, ad, subscription and
 * audio state. The page reports its content size back through FLBridge, and getPageCount, drawPage
 * and flipToPage split that content into pages of webWidth pixels. The lock object and the laidOut
 * and attached flags are shared with other threads, which are notified on layout and on detach.
 */
package flipboard.gui.item;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Build;
import android.util.FloatMath;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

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
import flipboard.gui.flip.FlippingContainer;
import flipboard.io.Connectivity;
import flipboard.io.UsageEvent;
import flipboard.model.FeedItem;
import flipboard.model.ConfigService;
import flipboard.service.AdManager;
import flipboard.service.FlipboardManager;
import flipboard.service.audio.AudioManager2;
import flipboard.util.AndroidUtil;
import flipboard.util.DateFormatter;
import flipboard.util.Log;
import flipboard.util.Observer;
import flipboard.util.Strings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class FlipmagDetailViewTablet extends FrameLayout implements ItemProvider {

    public static final Log logger = Log.create("flipmag");

    /**
     * Web view size in CSS pixels (device pixels divided by density, rounded up), filled in by
     * injectPageSettings.
     */
    float pageHeight;

    float pageWidth;

    /**
     * Observer on the audio player; onDetachedFromWindow removes it from the player.
     */
    Observer pageListener;

    public final FlipboardManager appService = FlipboardManager.instance;

    /**
     * Monitor for laidOut and attached; onLayout notifies one waiter and onDetachedFromWindow
     * notifies all of them.
     */
    final Object lock = new Object();

    /**
     * Set on the first layout, so a thread waiting on lock knows the view has its size.
     */
    boolean laidOut = false;

    String articleUrl;

    /**
     * currently attached to a window
     */
    boolean attached = true;

    /**
     * Comes from the flipmag_to_flipmag_links preference in the constructor and stays false when
     * that preference is off.
     */
    boolean flipmagToFlipmagLinks = false;

    /**
     * Created lazily by FLBridge.parseHTMLForLinks before it fetches the linked magazines.
     */
    Map pageStates;
    /** The social bar style the magazine asked for, per page. */
    final Map<Integer, String> socialBarStyles = new HashMap<Integer, String>();

    final AdManager adManager = appService.getAds();
    protected boolean horizontalFlip = FlipboardApplication.instance.isTablet();
    /**
     * Display density floored to two decimals; device pixels are divided by it to get the CSS
     * pixels the page uses.
     */
    protected float density = 1.0f;
    /**
     * Web view size in device pixels; webWidth is the page stride used by drawPage, flipToPage and
     * getPageCount.
     */
    protected float webHeight = 0.0f;
    protected float webWidth = 0.0f;
    /**
     * Scrollable content size in device pixels, as reported by the page through FLBridge.
     */
    protected float contentHeight = 0.0f;
    protected float contentWidth = 0.0f;
    final AudioManager2 audioPlayer = appService.getAudioPlayer();
    protected FeedItem item;
    /**
     * Maps a page index to a state string; a page whose value is "hidden" is drawn and shown
     * without the social bar and overlay.
     */
    protected Map hiddenPages;
    private SharedPreferences prefs;
    /**
     * Distinct href values found by parseHTMLForLinks, in the order they first appear.
     */
    List links;
    private FLBridge bridge;
    FLWebView webView;

    UsageEvent pageInfo;
    protected boolean loaded;
    private int pageIndex;
    private SocialBarTablet socialBar;
    private View overlay;
    View progressView;


    /**
     * Builds the child views, fades in the progress spinner, works out the script URL and
     * configures the web view before starting the load thread. The byte argument only tells this
     * constructor apart from the public one.
     */
    private FlipmagDetailViewTablet(FlipboardActivity context, FeedItem item, byte ignored) {
        super(context);
        this.item = item;

        hiddenPages = new HashMap();
        inflate(context, LayoutRes.flipmag_detail_tablet, this);

        socialBar = (SocialBarTablet) findViewById(AppIds.social_bar);
        overlay = findViewById(AppIds.overlay);
        progressView = findViewById(AppIds.progress);
        boolean inFlippingContainer = getParent() instanceof FlippingContainer;
        if ((inFlippingContainer && ((FlippingContainer) getParent()).isVisible()) || !inFlippingContainer) {
            appService.assertUiThread();
            Animation fadeIn = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in);
            progressView.startAnimation(fadeIn);
            progressView.setVisibility(View.VISIBLE);
        }

        loaded = true;

        String externalId = item.type;
        String scriptUrl = item.flipmagUrl;
        // Floors to two decimals: a density of 1.3312 becomes 133.12, floors to 133, and ends as
        // 1.33.
        density = (float) (Math.floor(getResources().getDisplayMetrics().density * 100) / 100);
        prefs = appService.prefs;
        // With the proxy preference on, a proxy on the default CDN host only switches the path to
        // the beta build; any other proxy receives the part of the URL after "/flipmag?url=",
        // wrapped in its article proxy path.
        if (prefs.getBoolean("use_flipmag_proxy", false)) {
            String proxy = prefs.getString("flipmag_proxy_server", "http://cdn.magazine.example/flipmag-beta/flipmag");
            if (proxy.contains("cdn.magazine.example")) {
                scriptUrl = scriptUrl.replace("http://cdn.magazine.example/flipmag", "http://cdn.magazine.example/flipmag-beta/flipmag");

            } else {
                int index = scriptUrl.indexOf("/flipmag?url=");
                if (index >= 0) {
                    scriptUrl = scriptUrl.substring(index + "/flipmag?url=".length());
                }
                scriptUrl = proxy + "/?url=tools/articleproxy/proxy.php%3Furl%3D" + scriptUrl;

            }
        }
        if (prefs.getBoolean("flipmag_to_flipmag_links", false)) {
            flipmagToFlipmagLinks = true;
        }

        // Status items and items without a script URL keep the spinner but get no web view setup
        // and no load.
        if ("status".equals(externalId) || scriptUrl == null) {
            return;
        }


        this.webView = (FLWebView) this.findViewById(AppIds.web_view);
        webView.setOnTouchListener(new TabletTouchListener(this));
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setPadding(0, 0, 0, 0);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        webView.setHapticFeedbackEnabled(false);
        webView.setOnLongClickListener(new FlipmagLongClickListener(this));
        WebSettings settings = webView.getSettings();
        settings.setPluginState(WebSettings.PluginState.OFF);
        settings.setLoadWithOverviewMode(false);
        settings.setUseWideViewPort(false);
        settings.setBuiltInZoomControls(false);
        settings.setSupportZoom(false);

        // When online, the cache is bypassed so the magazine is fetched fresh; when offline, the
        // default cache mode is used.
        if (Connectivity.instance.isConnected())
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        else
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);

        // Appends the OS release, SDK level, manufacturer and model to the stock user agent,
        // separated by slashes.
        String userAgent = settings.getUserAgentString() + "/" + Build.VERSION.RELEASE + "(" + Build.VERSION.SDK_INT + ")/" + Build.MANUFACTURER + "/" + Build.MODEL;
        settings.setUserAgentString(userAgent);

        this.bridge = new FLBridge(this);
        // The page calls FLBridge under the name FLBridgeAndroid, and its console messages go to
        // WebViewConsoleLogger.
        webView.addJavascriptInterface(bridge, "FLBridgeAndroid");
        webView.addJavascriptInterface(new WebViewConsoleLogger(this), "console");
        webView.setWebViewClient(new FlipmagWebViewClient(this, this.getContext()));
        webView.setOnTouchListener(new FlipmagTouchListener(this));

        String url = scriptUrl;
        // Partner items swap the generic template for their own: "nytimes" gets nyt.html and "ft"
        // gets financialtimes.html, but only when the URL names generic.html.
        if ((item.getAttachmentUrl().equals("nytimes") || item.getAttachmentUrl().equals("ft")) && url.indexOf("generic.html") >= 0) {
            String templateName = item.getAttachmentUrl().equals("nytimes") ? "nyt.html" : "financialtimes.html";
            url = url.replace("generic.html", templateName);
        }

        // Loading continues on a separate thread named FlipMagDetailView.
        new TabletLoadThread(this, "FlipMagDetailView", url).start();
    }

    public FlipmagDetailViewTablet(FlipboardActivity context, FeedItem item) {
        this(context, item, (byte) 0);
    }

    public final void setContentHeight(int totalScrollHeight) {
        contentHeight = totalScrollHeight;
    }

    public final void setContentWidth(int totalScrollWidth) {
        contentWidth = totalScrollWidth;
    }


    /**
     * Measures the web view, records screen and viewport metrics on the usage event, then builds a
     * script of window globals and posts it, together with url, to the main thread through
     * FlipmagScriptRunnable. When offline it only hides the spinner and shows a no-network toast.
     * The context must be an Activity, and on the first call a DetailActivity or
     * DetailTabletActivity, because pageInfo is taken from it.
     */
    public final void injectPageSettings(String url) {
        String trustedServiceName = null;
        int audioState = 0;
        int audioTime = 0;
        int statusBarHeight = 0;
        int socialBarheightPixels = 0;
        String str1;
        String sub;
        String header;
        if (!Connectivity.instance.isConnected()) {
            hideProgress();
            MessageToast.showMessage((FlipboardActivity) getContext(), getContext().getResources().getString(StringIds.no_network_message));
        } else {

            // Page size in CSS pixels: a view 1280 pixels wide at density 2.0 gives 640.
            pageWidth = FloatMath.ceil(webView.getWidth() / density);
            pageHeight = FloatMath.ceil(webView.getHeight() / density);
            webHeight = webView.getHeight();
            webWidth = webView.getWidth();

            // Fetched on the first call and reused afterwards.
            if (pageInfo == null) {
                pageInfo = this.getContext() instanceof DetailActivity ?
                        ((DetailActivity) getContext()).getViewTracker() :
                        ((DetailTabletActivity) getContext()).getUsageEvent();
            }

            boolean portrait = this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
            Point p = AndroidUtil.getScreenSize((Activity) getContext());

            int screenWidth = p.x;
            int screenHeight = p.y;


            pageInfo.properties.put("screensize", Strings.format("%dx%d",
                    screenWidth,
                    screenHeight));
            // Aspect ratios are height divided by width, to two decimals.
            pageInfo.properties.put("screensize-aspectratio", Strings.format("%.2f",
                    ((float) screenHeight) / (float) screenWidth));


            pageInfo.properties.put("websize", Strings.format("%dx%d",
                    webView.getWidth(),
                    webView.getHeight()));
            pageInfo.properties.put("websize-aspectratio", Strings.format("%.2f",
                    ((float) webView.getHeight()) / (float) webView.getWidth()));


            pageInfo.properties.put("orientation", portrait ? "portrait" : "landscape");

            pageInfo.properties.put("viewport", Strings.format("%.0fx%.0f",
                    pageWidth,
                    pageHeight));
            pageInfo.properties.put("viewport-aspectratio", Strings.format("%.2f",
                    pageHeight / pageWidth));


            statusBarHeight = AndroidUtil.getStatusBarHeight((Activity) getContext());
            socialBarheightPixels = socialBar.getHeight();
            // Space between the top of the screen and this view, not counting the status bar.
            int topMargin = screenHeight - getHeight() - statusBarHeight;

            // large screens in portrait leave the social bar out of the rotated page size
            int socialBarFactor;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && (this.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
                if (portrait) {
                    socialBarFactor = 0;
                } else {
                    socialBarFactor = 1;
                }
            } else {
                socialBarFactor = 1;
            }

            float currentWidth = webView.getWidth();
            float currentHeight = webView.getHeight();
            // Sizes for the other orientation: width and height swap, and the top margin, status
            // bar and (when socialBarFactor is 1) social bar move from one axis to the other. For
            // example, an 800x1200 view with no margin, a 50-pixel status bar and a 100-pixel
            // social bar gives 1350 wide by 650 high.
            float rotatedWidth = webView.getHeight() + topMargin + statusBarHeight + socialBarheightPixels * socialBarFactor;
            float rotatedHeight = webView.getWidth() - topMargin - statusBarHeight - socialBarFactor * socialBarheightPixels;

            str1 = Strings.format("{ width: %s, height: %s }",
                    currentWidth / density,
                    currentHeight / density);
            sub = Strings.format("{ width: %s, height: %s }",
                    rotatedWidth / density,
                    rotatedHeight / density);
            header = Strings.format("window.flipboardPageSizes = { portrait: %s, landscape: %s };", str1, sub);
            // The current size is labelled landscape when the page is wider than it is tall, and
            // portrait otherwise; the rotated size takes the other label.
            if (pageWidth > pageHeight) {
                header = Strings.format("window.flipboardPageSizes = { landscape: %s, portrait: %s };", str1, sub);

            }

            StringBuilder scriptBuilder = new StringBuilder();
            scriptBuilder.append(header);

            // Orientation is 0 for portrait and 90 for landscape.
            scriptBuilder.append("window.flipboardOrientation = ").append(portrait ? 0 : 90).append(";");

            scriptBuilder.append("window.flipboardMagazine = true;");
            scriptBuilder.append("window.flipboardCloseAction = true;");
            scriptBuilder.append("window.flipboardSignalTapToClose = true;");
            scriptBuilder.append("window.flipboardNeedsPageReady = true;");
            scriptBuilder.append("window.flipboardBridgeEnabled = true;");
            scriptBuilder.append("window.flipboardShowImageEnabled = true;");
            scriptBuilder.append("window.flipboardNativeFlip = true;");
            scriptBuilder.append("window.flipboardUsageEnabled = true;");
            scriptBuilder.append("window.flipboardUseClickEventsInsteadOfTaps = true;");
            scriptBuilder.append("window.flipboardSocialBarHeight = ").append(socialBarheightPixels / density).append(";");


            // Ad flags are sent only when an ad manager exists and allows ads.
            if (adManager != null && adManager.areAdsAllowed()) {
                scriptBuilder.append("window.flipboardAdManagerEnabled = true;");
                scriptBuilder.append("window.flipboardDynamicAdSlot = true;");
            }

            if (prefs.getBoolean("show_hitrects_for_ads", false)) {
                scriptBuilder.append("window.flipboardShowClickRect = true;");
            }
            // For nytimes items with subscriptions enabled, the user's subscription status is
            // passed as an escaped string; in every other case it is null.
            if (item != null && item.partnerService != null && item.partnerService.equals("nytimes")) {
                ConfigService f = appService.getConfigService("nytimes");
                if (f.subscriptionEnabled) {
                    trustedServiceName = appService.getUser().getNytimesStatus();
                }
            }


            if (trustedServiceName != null && trustedServiceName.length() > 0) {
                scriptBuilder.append("window.flipboardServiceSubscriptionStatus = ").append("\"").append(DateFormatter.escapeJavaScript(trustedServiceName)).append("\"").append(";");
            } else {
                scriptBuilder.append("window.flipboardServiceSubscriptionStatus = null;");
            }


            String endOfArticleHtml = null;
            // The same nytimes check supplies the account URL as end-of-article content, and
            // nothing is set when that URL is missing or empty.
            if (item != null && item.partnerService != null && item.partnerService.equals("nytimes")) {
                ConfigService f = appService.getConfigService("nytimes");
                if (f.subscriptionEnabled) {
                    endOfArticleHtml = appService.getUser().getAccountUrl(f);
                }
            }
            if (endOfArticleHtml != null && endOfArticleHtml.length() > 0) {
                scriptBuilder.append("window.flipboardEndOfArticleHTML = ").append("\"").append(DateFormatter.escapeJavaScript(endOfArticleHtml)).append("\"").append(";");
            }

            scriptBuilder.append("window.flipboardAudio = true;");
            // Audio details are sent only when there is a current song. State codes are 3 for
            // playing, 2 for stopped and 1 otherwise. Time is the position in whole seconds (95400
            // ms gives 95), and it is 0 unless the song is playing.
            if (audioPlayer != null && audioPlayer.hasSong() && audioPlayer.getCurrentSong() != null) {
                String audioUrl = audioPlayer.getCurrentSong().url;
                scriptBuilder.append("window.flipboardAudioUrl=\"").append(audioUrl == null ? "" : DateFormatter.escapeJavaScript(audioUrl)).append("\";");
                if (audioPlayer.isPlaying()) {
                    audioState = 3;
                } else if (audioPlayer.isStopped()) {
                    audioState = 2;
                } else {
                    audioState = 1;
                }
                scriptBuilder.append("window.flipboardAudioState=" + audioState + ";");
                audioTime = 0;
                if (audioPlayer.isPlaying()) {
                    audioTime = audioPlayer.getCurrentPosition() / 1000;
                }
                scriptBuilder.append("window.flipboardAudioTime=" + audioTime + ";");
            }



            // The script is injected on the main thread, because the web view must be used from
            // there.
            appService.runOnMainThread(new FlipmagScriptRunnable(this, scriptBuilder, url));

        }
    }

    @Override
    protected final void onLayout(boolean changed, int l, int t, int r, int b) {
        // Every child fills this view, whatever its own layout params say.
        super.onLayout(changed, l, t, r, b);
        for (int i = getChildCount(); --i >= 0; ) {
            getChildAt(i).layout(0, 0, r - l, b - t);
        }
        // Wakes a thread that is waiting on lock for the first layout.
        synchronized (lock) {
            laidOut = true;
            lock.notify();
        }
    }


    /**
     * Hide loading spinner
     */
    final void hideProgress() {
        // The fade is scheduled only while the spinner is visible, but loaded is cleared in either
        // case.
        if (progressView == null || progressView.getVisibility() != View.VISIBLE) {
            // We are already hidden (or gone)
        } else {
            appService.runOnMainThread(new FlipmagHideRunnable(this));
        }
        loaded = false;
    }

    @Override
    protected final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops audio notifications once the view leaves the window.
        if (audioPlayer != null && pageListener != null) {
            audioPlayer.removeObserver(pageListener);
        }
        attached = false;
        try {
            WebView.class.getMethod("onResume").invoke(webView);
        } catch (Exception ex) {
            Log.main.error(ex);
        }
        // notifyAll wakes every waiter so each can see that attached is now false.
        synchronized (this.lock) {
            this.lock.notifyAll();
        }
    }

    /**
     * Asks the page to pass its html element's inner HTML to FLBridge.parseHTML, which collects
     * the links.
     */
    public final void parseHtml() {
        webView.loadUrl("javascript:FLBridgeAndroid.parseHTML(" +
                "document.getElementsByTagName('html')[0].innerHTML)");
    }

    /**
     * Draws one page of the web view into canvas by shifting it by whole page sizes. On tablets,
     * page 2 with a 1024-pixel webWidth shifts left by 2048; on other devices the shift is
     * vertical by webHeight. Unless the page is marked hidden, the social bar (action bar only,
     * greyed after page 0) is drawn at the bottom of the canvas, followed by the overlay.
     */
    public final void drawPage(Canvas canvas, int page) {
        canvas.save();

        if (FlipboardApplication.instance.isTablet()) {
            canvas.translate(-webWidth * page, 0);
        } else {
            canvas.translate(0, -webHeight * page);
        }

        webView.draw(canvas);
        canvas.restore();


        if (!hiddenPages.containsKey(page) || !((String) hiddenPages.get(page)).equals("hidden")) {
            if (socialBar != null) {
                boolean isGrey = page > 0;

                canvas.save();
                canvas.translate(0, canvas.getHeight() - socialBar.getHeight());
                socialBar.drawWithActionBarOnly(canvas, isGrey);
                canvas.restore();
            }
            overlay.draw(canvas);
        }

    }


    /**
     * Counts whole pages only: contentWidth 3100 and webWidth 1024 give 3.02, which truncates to
     * 3.
     */
    public final int getPageCount() {
        return (int) (contentWidth / webWidth);
    }


    public static void doNothing() {
    }

    @Override
    public final FeedItem getFeedItem() {
        return this.item;
    }


    public final int getPageIndex() {
        return this.pageIndex;
    }


    /**
     * Scrolls the web view horizontally by page widths and tells the page through
     * FLDidFlipToPageAtIndex. Hidden pages lose the social bar and overlay; otherwise page 0 shows
     * the full social bar and later pages show only its action bar.
     */
    public final void flipToPage(int page) {
        this.pageIndex = page;
        float xOffset = webWidth * page;
        webView.scrollTo((int) xOffset, 0);
        webView.loadUrl("javascript:FLDidFlipToPageAtIndex(" + page + ")");

        if (hiddenPages.containsKey(page) && ((String) hiddenPages.get(page)).equals("hidden")) {
            AndroidUtil.setVisibility(socialBar, View.GONE);
            AndroidUtil.setVisibility(overlay, View.GONE);

        } else {
            AndroidUtil.setVisibility(socialBar, View.VISIBLE);
            AndroidUtil.setVisibility(overlay, View.VISIBLE);
            if (page == 0) {
                socialBar.setDrawActionBarOnly(false);
            } else {
                socialBar.setDrawActionBarOnly(true);


            }
        }


    }

    /**
     * Methods the page calls through the FLBridgeAndroid interface; the WebView runs them on a
     * background thread, not on the UI thread.
     */
    static class FLBridge {
        final FlipmagDetailViewTablet tablet;
        FLBridge(FlipmagDetailViewTablet tablet) {
            this.tablet = tablet;
        }

        @JavascriptInterface
        public void log(String message) {
        }

        /**
         * Converts CSS pixels from the page into device pixels, rounding up: "700" at density 1.5
         * gives 1050. A string that is not a number throws NumberFormatException.
         */
        @JavascriptInterface
        public void setContentHeight(String totalScrollHeight) {
            FlipmagDetailViewTablet tablet = this.tablet;
            float scrollHeight = Integer.parseInt(totalScrollHeight);
            int newScrollHeight = (int) (FloatMath.ceil(scrollHeight * tablet.density));
            tablet.setContentHeight(newScrollHeight);
        }

        @JavascriptInterface
        public void setContentWidth(String totalScrollWidth) {
            FlipmagDetailViewTablet tablet = this.tablet;
            float scrollWidth = (float)Integer.parseInt(totalScrollWidth);
            int newScrollWidth = (int) (Math.ceil(scrollWidth * tablet.density));
            tablet.setContentWidth(newScrollWidth);
        }

        @JavascriptInterface
        public void dumpHTML(String htmlContent) {
        }

        @JavascriptInterface
        public void parseHTML(String htmlContent) {
            this.parseHTMLForLinks(htmlContent);
        }

        /**
         * Scans for each <a href="..."> and records its quoted value, skipping duplicates, and
         * starts the next search at that closing quote. Two anchors that both point at "x" leave
         * links as ["x"]. Every recorded link, including links from earlier calls, is then
         * normalized and passed to fetchSourceMagazine with a FlipmagMagazineCallback.
         */
        @JavascriptInterface
        public void parseHTMLForLinks(String htmlContent) {
            int linkTagIndex;
            for (int pos = 0; pos >= 0; pos = htmlContent.indexOf("\"", linkTagIndex)) {
                String linkUrl = "<a href=\"";

                linkTagIndex = htmlContent.indexOf(linkUrl, pos);
                if (linkTagIndex < 0) {
                    break;
                }

                linkTagIndex += linkUrl.length();
                FlipmagDetailViewTablet tablet = this.tablet;

                int anchorEnd = htmlContent.indexOf("\"", linkTagIndex);
                String link = htmlContent.substring(linkTagIndex, anchorEnd);

                if (tablet.links == null) {
                    tablet.links = new ArrayList();
                }

                if (!tablet.links.contains(link)) {

                    tablet.links.add(link);

                }
            }

            FlipmagDetailViewTablet tablet = this.tablet;

            if (tablet.links != null && !tablet.links.isEmpty()) {

                Iterator linkIterator = tablet.links.iterator();

                while (linkIterator.hasNext()) {
                    String link = (String) linkIterator.next();

                    if (tablet.pageStates == null) {
                        tablet.pageStates = new HashMap();
                    }

                    FlipmagMagazineCallback callback = new FlipmagMagazineCallback(tablet, link);
                    tablet.appService.fetchSourceMagazine(tablet.appService.getUser(), DateFormatter.normalizeUrl(link), callback);
                }
            }
        }
    }

}
