/*
 * Animation listener that takes the given view out of layout by setting it GONE once the animation
 * ends; start and repeat events do nothing.
 */
package flipboard.activities;

import android.view.View;
import android.view.animation.Animation;

final class HideViewOnAnimationEnd implements Animation.AnimationListener {
    final ContentDrawerActivity activity;
    final View view;

    HideViewOnAnimationEnd(ContentDrawerActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        // GONE rather than INVISIBLE, so the view no longer takes space.
        this.view.setVisibility(View.GONE);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }
}
