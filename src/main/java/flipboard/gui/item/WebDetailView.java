/*
 * Shows a feed item's web page in a WebView, with an optional service prompt that slides in or out
 * as the page scrolls. Construction inflates the layout first; setupWebView then configures the
 * web view, attaches DetailWebViewClient and, if a prompt was bound, listens for scrolls.
 * DetailWebViewClient shows fadeView on page start, and hidePrompt, called on finish, error or
 * when offline, clears webReady and fades fadeView out on the main thread. Back presses walk the
 * web view's history, at most one accepted per 400 ms.
 */
package flipboard.gui.item;

import android.app.Activity;
import android.os.SystemClock;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.webkit.WebSettings;

import flipboard.activities.FlipboardActivity;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.FLWebView;
import flipboard.gui.MessageToast;
import flipboard.gui.ScrollListener;
import flipboard.gui.ServicePromptView;
import flipboard.gui.actionbar.FLActionBar;
import flipboard.io.Connectivity;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.util.Log;

/**
 * Detail view that shows the page of a {@link FeedItem} in a web view.
 */
public final class WebDetailView extends InflateableDetailView implements ScrollListener {
    public static final Log log = Log.getLog("webdetailview");

    /** Optional */
    ServicePromptView servicePrompt;

    /** If true, the loading view may still be shown. */
    boolean webReady;

    /** The view shown while a page is loading. */
    View fadeView;

    /* Set once the service prompt starts animating. */
    boolean promptShown;

    /**
     * Uptime of the last counted back press, used by the 400 ms throttle in handleBackPress.
     */
    private long lastBackPressTime;

    private final boolean tabletMode = FlipboardApplication.instance.isTablet();

    private FLWebView webView;

    final FlipboardManager service = FlipboardManager.instance;

    private DetailActionBar actionBar;


    /**
     * Constructs an empty {@link WebDetailView} that does not yet have data.
     */
    public WebDetailView(Activity activity) {
        super(activity, null);
        detailType = ButtonClickListener.WEB;

        inflateLayout();
        setupWebView();
    }

    public WebDetailView(Activity activity, FeedItem item) {
        super(activity, item);
        detailType = ButtonClickListener.WEB;

        inflateLayout();

        // Status items and items without a source URL skip web view setup, leaving webView null,
        // which onDetachedFromWindow and handleBackPress check for.
        if (!"status".equals(item.type) && item.sourceURL != null) {
            setupWebView();
            loadUrlOrShowError(item.sourceURL);
        }
    }

    private void setupWebView() {
        View separator = findViewById(R.id.separator);
        // The separator stays only on tablets, for an item that belongs to a section.
        if (!FlipboardApplication.instance.isTablet() || item == null || item.getSection() == null) {
            separator.setVisibility(GONE);
        }

        Activity activity = (Activity) getContext();
        webView = (FLWebView) findViewById(R.id.web_view);
        WebSettings webSettings = webView.getSettings();
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setSupportMultipleWindows(true);
        webView.setScrollBarStyle(SCROLLBARS_INSIDE_OVERLAY);

        fadeView = findViewById(R.id.loading_indicator);

        // Lets page starts show the loading view until hidePrompt clears the flag.
        webReady = true;

        webView.setWebViewClient(new DetailWebViewClient(this, activity));

        // Scrolls matter only for sliding the prompt, so without one no listener is set.
        if (servicePrompt != null) {
            webView.setScrollListener(this);
        }
    }

    public final void loadUrl(String url, boolean setUseOverview) {
        // One flag sets wide viewport and overview mode together, replacing the values from
        // setupWebView.
        webView.getSettings().setUseWideViewPort(setUseOverview);
        webView.getSettings().setLoadWithOverviewMode(setUseOverview);
        loadUrlOrShowError(url);
    }

    private void loadUrlOrShowError(String url) {
        if (Connectivity.instance.isConnected()) {
            webView.loadUrl(url);
        } else {
            MessageToast.showMessage((FlipboardActivity) getContext(),
                    getContext().getResources().getString(R.string.no_network));
            // Offline nothing loads, so the loading view comes down at once instead of waiting for
            // a page finish.
            hidePrompt();
        }
    }

    public final void loadHtml(String html) {
        if (Connectivity.instance.isConnected()) {
            webView.loadData(html, "text/html", "utf-8");
        } else {
            MessageToast.showMessage((FlipboardActivity) getContext(),
                    getContext().getResources().getString(R.string.no_network));
            hidePrompt();
        }
    }

    @Override
    protected final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (webView != null) {
            webView.stopLoading();
            // The web view is destroyed here and must not be used after this view detaches.
            webView.destroy();
        }
    }

    @Override
    protected final int getLayoutId() {
        return tabletMode ? R.layout.web_detail_tablet : R.layout.web_detail;
    }

    @Override
    protected final void onInflated() {
        // In tablet mode actionBar stays null, so each later use sits behind the same tablet
        // check.
        if (!tabletMode) {
            actionBar = (DetailActionBar) findViewById(R.id.action_bar);
            actionBar.setBackButtonVisible(true, false);
            actionBar.setDividerVisible(true, false);
            actionBar.setBackgroundColor(getContext().getResources().getColor(R.color.action_bar_background));
        }

        ServicePromptView promptView = (ServicePromptView) findViewById(R.id.service_prompt);
        if (promptView != null && item != null) {
            // The prompt is kept only if it binds to the item's service; the phone action bar then
            // drops its divider.
            if (promptView.bind(item.service)) {
                if (!tabletMode) {
                    actionBar.setDividerVisible(false, false);
                }
                this.servicePrompt = promptView;
            }
        }
    }

    @Override
    public final boolean handleBackPress() {
        final FLActionBar actionBar = ((FlipboardActivity) getContext()).getFLActionBar();
        boolean handled = false;

        final long time = SystemClock.uptimeMillis();

        // A press counts only with no action bar popup open, no required update and 400 ms since
        // the last counted press, e.g. at 1000 and 1300 ms the second is ignored, while one at
        // 1450 counts.
        if (!(actionBar != null && actionBar.isPopupShowing()) &&
                !service.isUpdateRequired() &&
                time - lastBackPressTime >= 400) {
            // Recorded even when the web view has no history, so the throttle still covers the
            // next press.
            lastBackPressTime = time;
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
                handled = true;
            }
        }

        return handled;
    }

    @Override
    public final void onWindowFocusChanged(boolean hasWindowFocus) {
        if (hasWindowFocus) {
            // A prompt for which hideIfUnavailable returns false is dropped, which also ends the
            // scroll-driven slides.
            if (servicePrompt != null && item != null &&
                    !servicePrompt.hideIfUnavailable(item.service)) {
                servicePrompt = null;
            }
        }
    }

    public final FLWebView getWebView() {
        return webView;
    }

    @Override
    public final void onScrollChanged(FLWebView theWebView, float xPosition, float yPosition) {
        if (theWebView == webView && servicePrompt != null) {
            // Nothing in this class clears promptShown, so it allows one slide; hiding needs a
            // visible prompt and xPosition below 0.
            if (!promptShown && servicePrompt.getVisibility() == View.VISIBLE &&
                    xPosition < 0) {
                // Don't hide it if its not already visible
                promptShown = true;

                // Slides the web view up by the prompt's measured height over 300 ms, e.g. 120 px
                // ends at -120, and fillAfter keeps it there.
                TranslateAnimation animation = new TranslateAnimation(0, 0, 0,
                        -servicePrompt.getMeasuredHeight());
                animation.setDuration(300);
                animation.setFillAfter(true);
                animation.setAnimationListener(new PromptHideAnimationListener(this, theWebView));
                theWebView.startAnimation(animation);
            } else if (!promptShown && servicePrompt.getVisibility() != View.VISIBLE
                    && xPosition > 150 && yPosition == 0 && theWebView.getScrollY() == 0) {
                // Reached only when the prompt is hidden, xPosition is above 150, yPosition is 0
                // and the page sits at its top, e.g. 200 and 0 with scrollY 0.
                promptShown = true;

                servicePrompt.setVisibility(View.VISIBLE);
                // The web view starts at minus the prompt height, e.g. -120, and slides back to 0
                // over 300 ms.
                TranslateAnimation animation = new TranslateAnimation(0, 0,
                        -servicePrompt.getMeasuredHeight(), 0);
                animation.setDuration(300);
                animation.setFillAfter(true);
                animation.setAnimationListener(new PromptShowAnimationListener(this));
                theWebView.setAnimation(animation);
            }
        }
    }

    final void hidePrompt() {
        // Cleared first, so page starts after this no longer show the loading view; the fade is
        // posted only if that view is showing.
        webReady = false;
        if (fadeView != null && fadeView.getVisibility() == View.VISIBLE) {
            service.runOnMainThread(new HidePromptRunnable(this));            
        }
    }
}
