/*
 * Shows the first-run alert with an OK button that has no listener. It adds a learn-more button
 * only when user settings supply a help link.
 */
package flipboard.activities;

import android.app.AlertDialog;

import flipboard.app.R;
import flipboard.gui.dialog.FLAlertDialogBuilder;

final class FirstRunAlertRunnable implements Runnable {
    final FirstRunActivity activity;
    FirstRunAlertRunnable(FirstRunActivity activity) {
        this.activity = activity;
    }
    @Override
    public void run() {
        AlertDialog.Builder builder = new FLAlertDialogBuilder(activity)
            .setTitle(R.string.first_run_alert_title)
            .setMessage(R.string.first_run_alert_message)
            .setPositiveButton(R.string.ok_button, null);
        String link = activity.flipboardManager.getUserSettings().helpLink;
        if (link != null) {
            // FirstRunHelpClickListener resolves this link through the manager before opening it.
            builder.setNeutralButton(R.string.learn_more_button,
                    new FirstRunHelpClickListener(this, link));
        }
        activity.showAlertSafely(builder);

    }
}
