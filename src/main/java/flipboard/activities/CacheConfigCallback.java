/*
 * Handles the confirm dialog of the cache settings screen. Confirming writes any changed location
 * and size to preferences; cancelling clears the activity's changed flag.
 */
package flipboard.activities;

import android.support.v4.app.DialogFragment;

import flipboard.app.FlipboardApplication;
import flipboard.gui.dialog.DialogListener;
import flipboard.io.FetchManager;

final class CacheConfigCallback extends DialogListener {
    final CacheConfigActivity activity;

    CacheConfigCallback(CacheConfigActivity cacheConfigActivity) {
        activity = cacheConfigActivity;
    }

    @Override
    public void onNegativeButton(android.support.v4.app.DialogFragment dialogFragment) {
        dialogFragment.dismiss();
    }

    @Override
    public void onPositiveClick(android.support.v4.app.DialogFragment dialogFragment) {
        dialogFragment.dismiss();
        // Only a location that differs from the stored one (default "external") is written, and
        // only that marks the activity changed.
        if (!activity.cacheLocation.equals(activity.prefs.getString("cache_location", "external"))) {
            activity.prefs.edit().putString("cache_location", activity.cacheLocation).commit();
            activity.changed = true;
        }
        // A size change is saved but does not set changed, so on its own it just finishes the
        // activity.
        if (!activity.cacheSize.equals(activity.prefs.getString("cache_size", "64MB"))) {
            activity.prefs.edit().putString("cache_size", activity.cacheSize).commit();
        }
        // commit writes synchronously, so the values are stored before the cache reset and
        // forceExit; the return skips finish in that case.
        if (activity.changed) {
            FetchManager.instance.resetCache();
            FlipboardApplication.forceExit();
            return;
        }
        activity.finish();
    }

    @Override
    public void onCancel(android.support.v4.app.DialogFragment dialogFragment) {
        activity.changed = false;
    }
}
