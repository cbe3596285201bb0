package flipboard.gui;

import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

import flipboard.service.FlipboardManager;

/**
 * The app's WebView: JavaScript on, pages that open a new window get a new FLWebView
 * (WebViewChromeClient), loads asked for off the UI thread are posted to it, and scrolling is
 * reported to a ScrollListener.
 */
public class FLWebView extends WebView {
    /** When set, AdManager leaves the web views' JavaScript timers running while paused. */
    public static boolean keepTimersRunning;

    private ScrollListener scrollListener;

    public FLWebView(Context context) {
        this(context, true, true);
    }

    /**
     * @param zoom       whether pinch zoom is allowed
     * @param javaScript whether JavaScript runs
     */
    public FLWebView(Context context, boolean zoom, boolean javaScript) {
        super(context);
        setup(zoom, javaScript);
    }

    public FLWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(true, true);
    }

    private void setup(boolean zoom, boolean javaScript) {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(javaScript);
        settings.setSupportZoom(zoom);
        settings.setBuiltInZoomControls(zoom);
        settings.setDisplayZoomControls(false);
        settings.setSupportMultipleWindows(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        setWebChromeClient(new WebViewChromeClient(this));
    }

    public final void setScrollListener(ScrollListener listener) {
        this.scrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int left, int top, int oldLeft, int oldTop) {
        super.onScrollChanged(left, top, oldLeft, oldTop);
        if (scrollListener != null) {
            scrollListener.onScrollChanged(this, left, top);
        }
    }

    private static boolean onUiThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /** Off the UI thread the load is posted to it. */
    @Override
    public void loadUrl(String url) {
        if (onUiThread()) {
            super.loadUrl(url);
        } else {
            FlipboardManager.instance.postToMain(new LoadUrlRunnable(this, url));
        }
    }

    /**
     * loadDataWithBaseURL, done now or, with post set (or off the UI thread), posted to the UI
     * thread.
     */
    public final void loadHtmlWithBaseUrl(String baseUrl, String data, String mimeType, String encoding, String historyUrl, boolean post) {
        if (post || !onUiThread()) {
            FlipboardManager.instance.postToMain(new LoadDataRunnable(this, baseUrl, data, mimeType, encoding, historyUrl));
        } else {
            loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        }
    }
}
