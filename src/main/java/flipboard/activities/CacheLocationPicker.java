/*
 * Handles a pick from a list dialog: the chosen entry of names is stored in the activity's
 * cacheSize, the settings list is redrawn and the dialog closes.
 */
package flipboard.activities;

import android.support.v4.app.DialogFragment;

import flipboard.gui.dialog.DialogListener;
import flipboard.util.Log;

final class CacheLocationPicker extends DialogListener {
    final CacheConfigActivity activity;
    final String[] names;

    CacheLocationPicker(CacheConfigActivity cacheConfigActivity, String[] strArr) {
        activity = cacheConfigActivity;
        names = strArr;
    }

    @Override
    public void onItemClick(android.support.v4.app.DialogFragment dialogFragment, int which) {
        Log errorLogger = Log.errorLogger;
        Object[] logArgs = new Object[]{Integer.valueOf(which)};
        // which indexes names directly, so the dialog list must be in the same order.
        activity.cacheSize = names[which];
        activity.adapter.notifyDataSetChanged();
        dialogFragment.dismiss();
    }
}
