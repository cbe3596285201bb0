/*
 * Runs a script in a FlipmagDetailView's web view as a javascript: URL, then loads the page url
 * and records it as the view's url.
 */
package flipboard.gui.item;

final class JavascriptLoadRunnable implements Runnable {
    final FlipmagDetailView owner;
    final StringBuilder script;
    final String url;

    JavascriptLoadRunnable(FlipmagDetailView theThis, StringBuilder js, String theUrl) {
        owner = theThis;
        this.script = js;
        url = theUrl;
    }

    @Override
    public final void run() {
        owner.flipmagWebView.loadUrl("javascript:" + script.toString());
        owner.flipmagWebView.loadUrl(url);
        owner.url = url;
    }
}
