package flipboard.gui.item;

import android.view.View;
import android.view.animation.Animation;

/**
 * Keeps the service prompt shown while it slides back in above the web page, and lays the detail
 * view out again once it is in place.
 */
final class PromptShowAnimationListener implements Animation.AnimationListener {
    final WebDetailView detailView;

    PromptShowAnimationListener(WebDetailView webDetailView) {
        this.detailView = webDetailView;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
        if (detailView.servicePrompt != null) {
            detailView.servicePrompt.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        detailView.promptShown = true;
        detailView.requestLayout();
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }
}
