/*
 * Handles a page's request to open a new window by creating a fresh web view whose client is an
 * ExternalLinkWebViewClient, built with this view's context.
 */
package flipboard.gui;

import android.os.Message;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import flipboard.util.ExternalLinkWebViewClient;

final class WebViewChromeClient extends WebChromeClient {
    final FLWebView webView;

    WebViewChromeClient(FLWebView fLWebView) {
        this.webView = fLWebView;
    }

    @Override
    public final boolean onCreateWindow(WebView view, boolean z, boolean z2, Message message) {
        WebView.WebViewTransport transport = (WebView.WebViewTransport) message.obj;
        FLWebView fLWebView = new FLWebView(this.webView.getContext());
        fLWebView.setWebViewClient(new ExternalLinkWebViewClient(this.webView.getContext()));
        // The new view goes back through the message's transport, and sending the message finishes
        // creating the window; returning true tells WebView that a window was created.
        transport.setWebView(fLWebView);
        message.sendToTarget();
        return true;
    }
}
