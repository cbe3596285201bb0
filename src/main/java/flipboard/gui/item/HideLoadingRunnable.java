/*
 * Hides RssDetailView's loading indicator, fading it out first when the view allows animation.
 * RssDetailView.hideLoadingView posts it through runOnMainThread.
 */
package flipboard.gui.item;

import android.view.View;
import android.view.animation.AnimationUtils;

final class HideLoadingRunnable implements Runnable {
    final RssDetailView detailView;

    HideLoadingRunnable(RssDetailView detailView) {
        this.detailView = detailView;
    }

    @Override
    public void run() {
        if (detailView.shouldAnimate()) {
            detailView.loadingView.startAnimation(AnimationUtils.loadAnimation(detailView.getContext(), android.R.anim.fade_out));
        }
        detailView.loadingView.setVisibility(View.GONE);
    }
}
