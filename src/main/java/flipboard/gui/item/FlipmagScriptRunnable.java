/*
 * Injects a JavaScript snippet into the detail view's web view by loading it as a javascript: URL,
 * then loads the target URL and records it as the view's article URL, so the script runs before
 * navigation starts.
 */
package flipboard.gui.item;

final class FlipmagScriptRunnable implements Runnable {
    final FlipmagDetailViewTablet view;
    final StringBuilder script;
    final String url;

    FlipmagScriptRunnable(FlipmagDetailViewTablet view,
                                                 StringBuilder script, String url) {
        this.view = view;
        this.script = script;
        this.url = url;
    }

    @Override
    public final void run() {
        view.webView.loadUrl("javascript:" + script.toString());
        final String msg = "javascript injection: " + script.toString();
        view.webView.loadUrl(url);
        view.articleUrl = url;
    }
}
