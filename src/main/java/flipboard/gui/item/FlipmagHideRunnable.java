/*
 * When run, starts the platform fade-out animation on the detail view's progress view and sets
 * that view to GONE, so it no longer takes layout space.
 */
package flipboard.gui.item;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

final class FlipmagHideRunnable implements Runnable {
    final FlipmagDetailViewTablet view;

    FlipmagHideRunnable(FlipmagDetailViewTablet view) {
        this.view = view;
    }

    @Override
    public final void run() {
        final Animation fade = AnimationUtils.loadAnimation(view.getContext(), android.R.anim.fade_out);
        view.progressView.startAnimation(fade);
        view.progressView.setVisibility(View.GONE);
    }
}
