package flipboard.gui;

import android.view.ViewGroup;

/**
 * Removes the hint view and then starts its dismiss animation.
 */
final class PulseHintRemoveRunnable implements Runnable {
    final PulseHintView view;

    PulseHintRemoveRunnable(PulseHintView pulseHintView) {
        this.view = pulseHintView;
    }

    /**
     * Only acts while the view is still attached to a parent.
     */
    @Override
    public final void run() {
        if (((ViewGroup) this.view.getParent()) != null) {
            view.removeView();
            view.startDismissAnimation();
        }
    }
}
