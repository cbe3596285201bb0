package flipboard.activities;

import android.support.v4.app.DialogFragment;

import flipboard.gui.dialog.DialogListener;

/**
 * The discard question of compose: the positive button drops the message and runs the leave
 * action.
 */
final class DiscardConfirmListener extends DialogListener {
    final ComposeActivity activity;
    final Runnable runnable;

    DiscardConfirmListener(ComposeActivity activity, Runnable runnable) {
        this.activity = activity;
        this.runnable = runnable;
    }

    @Override
    public void onPositiveClick(DialogFragment dialog) {
        this.runnable.run();
    }
}
