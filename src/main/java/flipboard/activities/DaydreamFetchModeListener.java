package flipboard.activities;

import android.support.v4.app.DialogFragment;

import flipboard.gui.dialog.DialogListener;

/**
 * The fetch-mode choice of the daydream settings: stores it in "daydream_fetch_items" and shows
 * it in the row.
 */
final class DaydreamFetchModeListener extends DialogListener {
    final FlipboardDreamSettings activity;

    DaydreamFetchModeListener(FlipboardDreamSettings activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(DialogFragment dialog, int which) {
        DaydreamFetchMode mode = DaydreamFetchMode.values()[which];
        this.activity.fetchMode = mode;
        this.activity.prefs.edit().putString("daydream_fetch_items", mode.name()).commit();
        this.activity.adapter.notifyDataSetChanged();
    }
}
