package flipboard.gui;

/**
 * A deferred loadDataWithBaseURL call, with base URL, data, MIME type, encoding and history URL in
 * that call's order.
 */
final class LoadDataRunnable implements Runnable {
    final FLWebView webView;

    final String baseUrl;
    final String data;
    final String mimeType;
    final String encoding;
    final String historyUrl;

    LoadDataRunnable(FLWebView fLWebView, String str, String str2, String str3, String str4, String str5) {
        webView = fLWebView;
        this.baseUrl = str;
        this.data = str2;
        this.mimeType = str3;
        this.encoding = str4;
        this.historyUrl = str5;
    }

    @Override
    public final void run() {
        this.webView.loadDataWithBaseURL(this.baseUrl, this.data, this.mimeType, this.encoding, this.historyUrl);
    }
}
