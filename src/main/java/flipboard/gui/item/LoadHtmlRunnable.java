/*
 * Loads an expanded RSS template into RssDetailView's web view when run.
 */
package flipboard.gui.item;

final class LoadHtmlRunnable implements Runnable {
    final RssDetailView detailView;

    final StringBuilder loadUrlScript;
    final String baseUrl;
    final StringBuilder htmlContent;

    LoadHtmlRunnable(RssDetailView detailView, StringBuilder loadUrlScript, String baseUrl, StringBuilder htmlContent) {
        this.detailView = detailView;
        this.loadUrlScript = loadUrlScript;
        this.baseUrl = baseUrl;
        this.htmlContent = htmlContent;
    }

    @Override
    public void run() {
        // The javascript: flag script runs before the HTML is loaded. baseUrl is null when onLoad
        // found no separate base URL for the item.
        detailView.webView.loadUrl(loadUrlScript.toString());
        detailView.webView.loadDataWithBaseURL(baseUrl, htmlContent.toString(), "text/html", "utf-8", null);
    }
}
