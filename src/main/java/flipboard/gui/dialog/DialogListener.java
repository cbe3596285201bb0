package flipboard.gui.dialog;

import android.support.v4.app.DialogFragment;

/**
 * Callbacks of a DialogBuilder (or ProgressDialog). Every method is empty, so subclasses override
 * only the events they care about. Each one receives the dialog fragment it came from.
 */
public abstract class DialogListener {

    /** The positive button was clicked; the dialog is dismissed after this returns. */
    public void onPositiveClick(DialogFragment dialog) {
    }

    /** The negative button was clicked; the dialog is dismissed after this returns. */
    public void onNegativeButton(DialogFragment dialog) {
    }

    /** The neutral button was clicked; the dialog is dismissed after this returns. */
    public void onNeutralButton(DialogFragment dialog) {
    }

    /** A row of the item list, single-choice list or adapter was clicked. */
    public void onItemClick(DialogFragment dialog, int which) {
    }

    /** The dialog was cancelled (back key or a touch outside). */
    public void onCancel(DialogFragment dialog) {
    }

    /** The dialog went away, whatever the reason. */
    public void onDismiss(DialogFragment dialog) {
    }

    /** The dialog's window was shown. */
    public void onShow(DialogFragment dialog) {
    }
}
