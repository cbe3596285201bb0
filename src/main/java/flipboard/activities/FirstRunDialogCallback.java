/*
 * Positive-button handler that keeps the base behaviour and then asks the first-run activity to
 * schedule a refresh with a delay of 300.
 */
package flipboard.activities;

import android.support.v4.app.DialogFragment;

import flipboard.gui.dialog.DialogListener;

final class FirstRunDialogCallback extends DialogListener {
    final FirstRunActivity activity;
    FirstRunDialogCallback(FirstRunActivity activity) {
        this.activity = activity;
    }
    @Override
    public final void onPositiveClick(DialogFragment dialog) {
        super.onPositiveClick(dialog);
        activity.scheduleRefreshDelayed(300);
    }
}
