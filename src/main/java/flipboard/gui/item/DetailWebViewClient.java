/*
 * Web view client that keeps navigation inside a WebDetailView and drives its loading indicator: a
 * page start shows fadeView while webReady is set, and a finished page or a load error calls
 * hidePrompt, which clears webReady so that later page starts show nothing.
 */
package flipboard.gui.item;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;

import flipboard.util.ExternalLinkWebViewClient;

final class DetailWebViewClient extends ExternalLinkWebViewClient {
    final WebDetailView owner;

    DetailWebViewClient(WebDetailView owner, Context context) {
        super(context);
        this.owner = owner;
    }

    @Override
    public final void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true always stops the web view's own handling; any URL the parent client does
        // not take is loaded into this same view.
        if (!super.shouldOverrideUrlLoading(view, url)) {
            view.loadUrl(url);
        }
        return true;
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);

        // Show the loading view while the page loads
        if (owner.webReady) {
            // Requires the UI thread, since fadeView is changed directly here.
            owner.service.assertUiThread();
            if (owner.shouldAnimate()) {
                owner.fadeView.startAnimation(AnimationUtils.loadAnimation(
                        owner.getContext(), android.R.anim.fade_in));
            }
            owner.fadeView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        owner.hidePrompt();
    }

    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        owner.hidePrompt();
    }
}
