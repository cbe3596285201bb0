/*
 * On the dialog's positive button, runs the base handling first and then asks the manager to
 * remove the accounts for the stored service name.
 */
package flipboard.activities;

import flipboard.gui.dialog.DialogListener;
import flipboard.service.FlipboardManager;

final class DismissDialogListener extends DialogListener {
    final ContentDrawerActivity activity;
    final String name;

    DismissDialogListener(ContentDrawerActivity activity, String name) {
        this.activity = activity;
        this.name = name;
    }

    @Override
    public final void onPositiveClick(android.support.v4.app.DialogFragment dialog) {
        super.onPositiveClick(dialog);
        FlipboardManager.instance.removeAccountsFor(this.name);
    }
}
