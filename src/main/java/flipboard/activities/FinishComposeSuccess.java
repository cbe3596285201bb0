/*
 * Main-thread completion of a successful send: stores the chosen account as the default for the
 * next compose, then closes the screen with a sent confirmation.
 */
package flipboard.activities;

import flipboard.app.StringIds;
import flipboard.service.FlipboardManager;

final class FinishComposeSuccess implements Runnable {
    final PostComposeCallback parent;

    FinishComposeSuccess(PostComposeCallback parent) {
        this.parent = parent;
    }

    @Override
    public final void run() {
        // commit writes the preference synchronously, so the key is stored before the activity
        // finishes.
        FlipboardManager.instance.prefs.edit().putString("pref_compose_account_id",
                this.parent.activity.selectedAccount.getAccountKey()).commit();
        FlipboardActivity activity1 = (FlipboardActivity) this.parent.activity.getActivity();
        if (activity1 != null) {
            // The uploading dialog is dismissed only while the activity is resumed; the toast and
            // finish happen either way.
            if (activity1.resumed) {
                android.support.v4.app.DialogFragment dialog = (android.support.v4.app.DialogFragment) this.parent.activity.getFragmentManager().findFragmentByTag("uploading");
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
            flipboard.gui.MessageToast.showMessage(activity1, this.parent.activity.getString(StringIds.message_sent));
            activity1.finish();
        }
    }
}
