/*
 * Delays a WebView loadDataWithBaseURL call by capturing all five of its arguments, so the load
 * runs when this runnable runs.
 */
package flipboard.gui;

final class LoadDataRunnable implements Runnable {
    final FLWebView webView;

    /**
     * Relative links in data resolve against baseUrl; historyUrl is the URL stored as the history
     * entry.
     */
    final String baseUrl;
    final String data;
    final String mimeType;
    final String encoding;
    final String historyUrl;

    LoadDataRunnable(FLWebView webView, String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        this.webView = webView;
        this.baseUrl = baseUrl;
        this.data = data;
        this.mimeType = mimeType;
        this.encoding = encoding;
        this.historyUrl = historyUrl;
    }

    @Override
    public final void run() {
        this.webView.loadDataWithBaseURL(this.baseUrl, this.data, this.mimeType, this.encoding, this.historyUrl);
    }
}
