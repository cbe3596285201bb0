/*
 * Runnable that calls dismiss on the pulse hint view when it runs.
 */
package flipboard.gui;

/**
 * Request removal
 */
final class PulseHintStartRunnable implements Runnable {
    final PulseHintView view;

    PulseHintStartRunnable(PulseHintView pulseHintView) {
        this.view = pulseHintView;
    }

    @Override
    public final void run() {
        this.view.dismiss();
    }
}
