package flipboard.gui;

import android.view.ViewGroup;

/**
 * Auto-dismiss: marks the hint dismissed (touches pass through) and starts its dismiss
 * animation, which removes the view.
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
            view.dismissed = true;
            view.startDismissAnimation();
        }
    }
}
