/*
 * Posted once the pulse fade-in has finished; it starts the hint_pulse animation on the hint's
 * pulse view, using the hint's activity to load it.
 */
package flipboard.gui;

import android.view.animation.AnimationUtils;

import flipboard.app.R;

final class PulseFadeRunnable implements Runnable {
    final PulseHintShowRunnable showRunnable;

    PulseFadeRunnable(PulseHintShowRunnable pulseHintShowRunnable) {
        this.showRunnable = pulseHintShowRunnable;
    }

    @Override
    public final void run() {
        this.showRunnable.view.pulseView.startAnimation(AnimationUtils.loadAnimation(this.showRunnable.view.activity, R.anim.hint_pulse));
    }
}
