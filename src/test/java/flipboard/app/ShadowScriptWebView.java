package flipboard.app;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

/**
 * The host's web view with a script engine (Robolectric's runs no JavaScript): the scripts of a
 * loaded page and "javascript:" URLs run in one scope a web view, where window is the scope, and
 * a page's navigation (window.location.href = url) goes to the web view client's
 * shouldOverrideUrlLoading, as a web view hands it on. Nothing else of a browser is there.
 */
@Implements(WebView.class)
public class ShadowScriptWebView extends ShadowWebView {
    private static final Pattern SCRIPT = Pattern.compile("<script[^>]*>(.*?)</script>", Pattern.DOTALL);

    @RealObject
    WebView realView;
    private Scriptable scope;

    @Implementation
    @Override
    protected void loadUrl(String url) {
        super.loadUrl(url);
        if (url.startsWith("javascript:")) {
            run(url.substring("javascript:".length()));
        }
    }

    @Implementation
    @Override
    protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        Matcher script = SCRIPT.matcher(data);
        while (script.find()) {
            run(script.group(1));
        }
    }

    private synchronized void run(String script) {
        if (!realView.getSettings().getJavaScriptEnabled()) {
            return;
        }
        Context cx = Context.enter();
        try {
            cx.setOptimizationLevel(-1);
            cx.setLanguageVersion(Context.VERSION_ES6);
            if (scope == null) {
                scope = cx.initStandardObjects();
                ScriptableObject.putProperty(scope, "page", Context.javaToJS(this, scope));
                cx.evaluateString(scope, "var window = this; window.location = {set href(url) { page.navigate(String(url)); }};",
                        "window", 1, null);
            }
            cx.evaluateString(scope, script, "page", 1, null);
        } catch (RhinoException e) {
            // as in a browser, a failing script stops; the page and the app go on
            System.err.println("script error: " + e.getMessage());
        } finally {
            Context.exit();
        }
    }

    /** A navigation the page asks for: the client may take it; a page load is not done here. */
    public void navigate(String url) {
        WebViewClient client = getWebViewClient();
        if (client != null) {
            client.shouldOverrideUrlLoading(realView, url);
        }
    }
}
