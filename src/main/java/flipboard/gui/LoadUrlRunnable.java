/*
 * Delays loading a URL into the web view until this runnable runs.
 */
package flipboard.gui;

final class LoadUrlRunnable implements Runnable {
    final FLWebView webView;

    final String url;

    LoadUrlRunnable(FLWebView fLWebView, String str) {
        webView = fLWebView;
        url = str;
    }

    @Override
    public final void run() {
        webView.loadUrl(url);
    }
}
