/*
 * Handles the three buttons of the rate dialog by recording the choice in the manager's prefs.
 */
package flipboard.service;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.DialogFragment;

import flipboard.gui.dialog.DialogListener;
import flipboard.model.ServerConfig;

/**
 * The rate-me prompt: the answer is kept in the pref rate_state ("yes", "later", "no"); yes opens
 * the rating page of the config.
 */
final class RateDialogListener extends DialogListener {
    final FlipboardManager manager;
    final Activity activity;
    final ServerConfig config;

    RateDialogListener(FlipboardManager manager, Activity activity, ServerConfig config) {
        this.manager = manager;
        this.activity = activity;
        this.config = config;
    }

    @Override
    public final void onPositiveClick(DialogFragment dialog) {
        // commit writes the pref synchronously before the rating page opens; config.rateUrl is
        // parsed as a URI and shown with ACTION_VIEW.
        manager.prefs.edit().putString("rate_state", "yes").commit();
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(config.rateUrl)));
    }

    @Override
    public final void onNeutralButton(DialogFragment dialog) {
        // Each answer overwrites the previous rate_state value, so only the last choice is kept.
        manager.prefs.edit().putString("rate_state", "later").commit();
    }

    @Override
    public final void onNegativeButton(DialogFragment dialog) {
        manager.prefs.edit().putString("rate_state", "no").commit();
    }
}
