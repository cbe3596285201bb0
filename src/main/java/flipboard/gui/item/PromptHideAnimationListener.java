package flipboard.gui.item;

import android.view.View;
import android.view.animation.Animation;

import flipboard.gui.FLWebView;

/**
 * When the web page has slid up over the service prompt, the prompt is hidden and the page is put
 * back in place, so it now fills the room the prompt left.
 */
final class PromptHideAnimationListener implements Animation.AnimationListener {
    final WebDetailView detailView;
    final FLWebView webView;

    PromptHideAnimationListener(WebDetailView webDetailView, FLWebView flWebView) {
        this.detailView = webDetailView;
        this.webView = flWebView;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        if (detailView.servicePrompt != null) {
            detailView.servicePrompt.setVisibility(View.GONE);
        }
        webView.clearAnimation();
        detailView.requestLayout();
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }
}
