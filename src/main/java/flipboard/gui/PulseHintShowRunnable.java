package flipboard.gui;

import android.graphics.Color;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import flipboard.app.R;
import flipboard.service.FlipboardManager;

/**
 * Visually reveals the hint onscreen.
 */
final class PulseHintShowRunnable implements Runnable {
    /**
     * The hint view being shown.
     */
    final PulseHintView view;

    PulseHintShowRunnable(PulseHintView pulseHintView) {
        this.view = pulseHintView;
    }

    /**
     * Fades the pulse in unless the hint disables it, then animates the card in and dims the background if the hint
     * asks for it.
     */
    @Override
    public final void run() {
        if (!view.hint.pulseDisabled) {
            AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
            // The fade-in lasts 550 ms, and the pulse runnable is posted after that same duration
            // so the pulse begins as the fade ends.
            alphaAnimation.setDuration(550);
            // Fill-before applies alpha 0 before the animation starts.
            alphaAnimation.setFillBefore(true);
            view.pulseView.startAnimation(alphaAnimation);
            FlipboardManager.instance.postToMainAfter(alphaAnimation.getDuration(), new PulseFadeRunnable(this));
            view.pulseView.setVisibility(View.VISIBLE);
            // pulseAlpha is scaled from 0 to 1 up to 0 to 255, so 0.5 gives 127.
            view.pulseView.getBackground().setAlpha((int) (view.hint.pulseAlpha * 255.0f));
        }
        Animation loadAnimation = AnimationUtils.loadAnimation(view.activity, view.above ? R.anim.hint_card_in_above : R.anim.hint_card_in_below);
        loadAnimation.setDuration(550);
        loadAnimation.setFillBefore(true);
        view.cardView.startAnimation(loadAnimation);
        view.cardView.setVisibility(View.VISIBLE);
        // The shown time is recorded when the card starts animating in.
        view.shownAtMillis = System.currentTimeMillis();
        // Only a positive dim changes the background. For example, 0.4 gives black with alpha 102.
        if (view.hint.backgroundDim > 0.0f) {
            view.setBackgroundColor(Color.argb((int) (view.hint.backgroundDim * 255.0f), 0, 0, 0));
        }
    }
}
