/*
 * Observer that waits for an ad manager method result and routes it back into the flipmag page.
 * When a METHOD_RESULT_RECEIVED event names the method it was created for, it does one of two
 * things: it hands a decoded dispatch URL to the owning client's shouldOverrideUrlLoading, or it
 * calls the named JavaScript callback in the tablet's web view with the decoded result.
 */
package flipboard.gui.item;

import android.webkit.WebView;

import flipboard.service.MethodResultEvent;
import flipboard.util.Log;
import flipboard.util.Observer;
import flipboard.util.Strings;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

final class AdManagerCallback implements Observer {
    final FlipmagWebViewClient owner;
    final String context;
    final String method;
    final String callbackName;
    final WebView view;

    AdManagerCallback(FlipmagWebViewClient that,
            String context, String method, String callbackName, WebView view) {
        owner = that;
        this.context = context;
        this.method = method;
        this.callbackName = callbackName;
        this.view = view;
    }

    @Override
    public final void onEvent(Object observable, Object o, Object arg) {
        MethodResultEvent event = (MethodResultEvent) o;
        String[] results = (String[]) arg;
        
        if (event == MethodResultEvent.METHOD_RESULT_RECEIVED) {
            // results[0] carries the method name without its context, so context "ads" with
            // results[0] "load" matches a method of "ads.load".
            if ((context + "." + results[0]).equals(method)) {
                if (callbackName.startsWith("dispatch-url?url=")) {
                    try {
                        // substring(17) drops the 17-character "dispatch-url?url=" prefix and
                        // leaves the encoded URL to decode.
                        owner.shouldOverrideUrlLoading(view,
                                URLDecoder.decode(callbackName.substring(17),
                                "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        Log.defaultLog.error(e);
                    }
                } else {
                    // Invoke the JS callback as a javascript: url
                    try {
                        // The decoded result text is placed unquoted as the callback's argument
                        // expression.
                        String callback = Strings.format(
                                "javascript:%s(%s);", callbackName,
                                        results[1] != null ? URLDecoder.decode(results[1], "UTF-8") : null);
                        owner.tablet.webView.loadUrl(callback);
                    } catch (UnsupportedEncodingException e) {
                        Log.defaultLog.error(e);
                    }
                }
            }
            
            // Remove this observer
            owner.tablet.adManager.removeListener(this);
        }
    }
}
