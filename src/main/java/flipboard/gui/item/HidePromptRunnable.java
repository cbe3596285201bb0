/*
 * Posted by WebDetailView.hidePrompt to take down the loading view, fading it out first when the
 * view allows animation.
 */
package flipboard.gui.item;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

final class HidePromptRunnable implements Runnable {
    final WebDetailView owner;

    HidePromptRunnable(WebDetailView theThis) {
        this.owner = theThis;
    }

    @Override
    public final void run() {
        if (owner.shouldAnimate()) {
            Animation animation = AnimationUtils.loadAnimation(owner.getContext(),
                    android.R.anim.fade_out);
            owner.fadeView.startAnimation(animation);
        }
        // Set whether or not it animates, so the view always ends hidden.
        owner.fadeView.setVisibility(View.GONE);
    }
}
