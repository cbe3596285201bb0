package flipboard.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.UnsupportedEncodingException;

/**
 * Web view client for the app's web pages. It takes the calls the page's script makes to the app
 * as URLs, and hands links the web view cannot load to other apps.
 * <p>
 * Calls from the page: a "flipboard:" URL goes to handleAudioUrl (also named handleCommand), a
 * "flipmag:" URL to handleFlipmagUrl (also named handleBridgeCommand, handleEvent and
 * shouldOverrideUrl), each with the rest of the URL after the scheme, e.g. "//audio?..." or
 * "pagination-did-finish". Subclasses override these hooks; they return whether they handled the
 * call. Such URLs are never loaded.
 * <p>
 * Links with schemes the web view cannot load (market:, mailto:, tel:, intent...) are started as
 * VIEW intents when startsExternalApps is set and another app can take them. Other links
 * (http, https, file, about, data, javascript) are left to the subclass or the web view.
 */
public class ExternalLinkWebViewClient extends WebViewClient {
    protected final Context context;
    protected final Log log = Log.getLog("web");
    private final boolean startsExternalApps;

    public ExternalLinkWebViewClient(Context context) {
        this(context, true);
    }

    public ExternalLinkWebViewClient(Context context, boolean startsExternalApps) {
        this.context = context;
        this.startsExternalApps = startsExternalApps;
    }

    /** True when the URL was taken here (an app call or an external-app link). */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url == null) {
            return false;
        }
        try {
            if (url.startsWith("flipboard:")) {
                String call = url.substring("flipboard:".length());
                if (!handleAudioUrl(call, view)) {
                    handleCommand(call, view);
                }
                return true;
            }
            if (url.startsWith("flipmag:")) {
                String call = url.substring("flipmag:".length());
                if (!handleFlipmagUrl(call, view) && !handleBridgeCommand(call, view) && !handleEvent(call, view)) {
                    shouldOverrideUrl(call, view);
                }
                return true;
            }
        } catch (UnsupportedEncodingException e) {
            log.error("bad call from the page: %s: %-E", url, e);
            return true;
        }
        String scheme = Uri.parse(url).getScheme();
        if (scheme == null || isWebScheme(scheme)) {
            return false;
        }
        if (startsExternalApps) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (AndroidUtil.canHandleIntent(context, intent)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else {
                log.warning("no app for link %s", url);
            }
        }
        return true;
    }

    private static boolean isWebScheme(String scheme) {
        String s = scheme.toLowerCase(java.util.Locale.US);
        return s.equals("http") || s.equals("https") || s.equals("file") || s.equals("about") || s.equals("data") || s.equals("javascript");
    }

    /** Opens a link outside the page, as the user's browser or the app sees fit. */
    public void openUrl(String url, WebView view) {
        AndroidUtil.openUrl(context, url);
    }

    protected boolean handleAudioUrl(String call, WebView view) throws UnsupportedEncodingException {
        return false;
    }

    protected boolean handleCommand(String call, WebView view) throws UnsupportedEncodingException {
        return false;
    }

    protected boolean handleFlipmagUrl(String call, WebView view) throws UnsupportedEncodingException {
        return false;
    }

    protected boolean handleBridgeCommand(String call, WebView view) throws UnsupportedEncodingException {
        return false;
    }

    protected boolean handleEvent(String call, WebView view) throws UnsupportedEncodingException {
        return false;
    }

    protected boolean shouldOverrideUrl(String call, WebView view) throws UnsupportedEncodingException {
        return false;
    }
}
