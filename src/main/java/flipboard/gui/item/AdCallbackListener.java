/*
 * Listens for one ad-manager method result and answers the page that asked for it. When a result
 * arrives whose namespace-qualified name matches the expected method, it either routes a decoded
 * "dispatch-url" target through the client's shouldOverrideUrlLoading or runs a JavaScript
 * callback in the flipmag web view with the decoded result. It then unregisters itself from the ad
 * manager.
 */
package flipboard.gui.item;

import android.webkit.WebView;

import flipboard.service.MethodResultEvent;
import flipboard.util.Log;
import flipboard.util.Observer;
import flipboard.util.Strings;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

final class AdCallbackListener implements Observer {
    final FlipmagDetailClient outer;
    final String namespace;
    final String expectedMethod;
    final String callbackName;
    final WebView webView;

    AdCallbackListener(FlipmagDetailClient client, String s, String s1, String s2, WebView obj) {
        this.outer = client;
        namespace = s;
        expectedMethod = s1;
        callbackName = s2;
        webView = obj;
    }

    @Override
    public final void onEvent(Object source, Object eventType, Object uri) {
        MethodResultEvent methodResultEvent = (MethodResultEvent) eventType;
        String[] results = (String[]) uri;
        if (methodResultEvent == MethodResultEvent.METHOD_RESULT_RECEIVED) {
            // results[0] is the bare method name and is joined to the namespace before comparing;
            // for example namespace "ads" and result "refresh" match expectedMethod "ads.refresh".
            if ((namespace + "." + results[0]).equals(expectedMethod)) {
                String script;
                if (callbackName.startsWith("dispatch-url?url=")) {
                    try {
                        // 17 is the length of "dispatch-url?url=", so only the encoded target URL
                        // is decoded and dispatched.
                        outer.shouldOverrideUrlLoading(this.webView, URLDecoder.decode(callbackName.substring(17), "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        Log.main.error(e);
                    }
                } else {
                    try {
                        // A null result becomes the JavaScript literal null; otherwise callback
                        // "onDone" with result {"a":1} runs javascript:onDone({"a":1});.
                        String string = results[1] != null ? URLDecoder.decode(results[1], "UTF-8") : "null";
                        script = Strings.format("javascript:%s(%s);", callbackName, string);
                        outer.detailView.flipmagWebView.loadUrl(script);
                    } catch (UnsupportedEncodingException e) {
                        Log.main.error(e);
                    }
                }
            }
            // Removal happens on any received result, matched or not, so at most one result is
            // ever handled.
            outer.detailView.adManager.removeListener(this);
        }
    }
}
