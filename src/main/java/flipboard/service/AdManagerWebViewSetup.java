/*
 * Creates the ad web view on the main thread and loads the downloaded script into it. It installs
 * a web view client and a JavaScript interface named console, reusing any the manager already
 * holds, wraps the client in listenerHub, runs the preamble, then loads a page whose head contains
 * the script inline. The page's base URL is the origin of the ad-manager script location, chosen
 * by the same preference AdManager uses.
 */
package flipboard.service;

import android.content.SharedPreferences;

import flipboard.gui.FLWebView;
import flipboard.io.FetchManager;
import flipboard.util.ObservableValue;

final class AdManagerWebViewSetup implements Runnable {
        final AdManagerLoadThread thread;
        final StringBuilder script;
        final SharedPreferences preferences;
        final String inlineScript;

        AdManagerWebViewSetup(AdManagerLoadThread thread, StringBuilder script, SharedPreferences preferences, String inlineScript) {
            this.thread = thread;
            this.script = script;
            this.preferences = preferences;
            this.inlineScript = inlineScript;
        }

        @Override
        public final void run() {
            thread.owner.webView = new FLWebView(thread.owner.context, false, true);
            thread.owner.webView.setWebViewClient(thread.owner.webViewClient != null ? thread.owner.webViewClient : new AdWebClient(thread.owner, thread.owner.context));
            thread.owner.webView.addJavascriptInterface(thread.owner.consoleInterface != null ? thread.owner.consoleInterface : new ServiceHolder(thread.owner), "console");
            thread.owner.listenerHub = new ObservableValue(thread.owner.webViewClient);
            thread.owner.webView.loadUrl(script.toString());
            String baseURL;
            boolean useLocalAdmanager = preferences.getBoolean("use_local_admanager", false);
            if (useLocalAdmanager) {
                baseURL = preferences.getString("admanager_location", "http://cdn.example/beta/admanager/adManager.js");
            } else {
                thread.owner.flipboardManager.getNetworkManager();
                String adManagerUrl =
                        FetchManager.getAdManagerUrl(thread.owner.flipboardManager.getUserSettings().adConfig);
                baseURL = adManagerUrl;
            }
            String domain = baseURL.substring(0, baseURL.indexOf("/", baseURL.indexOf("//") + 2));
            // The script is embedded inline rather than fetched, so the page runs the bytes
            // already downloaded while the base URL supplies its origin.
            final String html = "<html><head><script type=\"text/javascript\">" + inlineScript + "</script></head></html>";
            thread.owner.webView.loadHtmlWithBaseUrl(domain, html, "text/html", "utf-8", null, true);
        }
    }
