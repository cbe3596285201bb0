package flipboard.gui.toc;

import android.view.animation.Animation;

/** Once a new cover image has faded in, the covers under it are cleared. */
final class FadeListener implements Animation.AnimationListener {
    final CoverImageView cover;

    FadeListener(CoverImageView cover) {
        this.cover = cover;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        cover.post(new ClearChildrenTask(this));
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }
}
