/*
 * Feeds a single settings row whose value is read from the activity's fetchMode on every bind. The
 * fetch-mode listener's notifyDataSetChanged call is what makes a new choice appear.
 */
package flipboard.activities;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import flipboard.app.AppIds;
import flipboard.app.LayoutRes;
import flipboard.app.StringIds;
import flipboard.gui.TextTarget;

/**
 * The one row of the daydream settings: its title and the current fetch mode.
 */
final class DaydreamSettingsAdapter extends BaseAdapter {
    final FlipboardDreamSettings activity;

    DaydreamSettingsAdapter(FlipboardDreamSettings activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // Always one row, so getItem and getView never look at the position.
        return 1;
    }

    @Override
    public Object getItem(int position) {
        return this.activity.fetchMode;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = this.activity.getLayoutInflater().inflate(LayoutRes.settingRow, parent, false);
        }
        ((TextTarget) view.findViewById(AppIds.settingTitle)).setText(this.activity.getResources().getString(StringIds.daydream_settings_title));
        TextTarget value = (TextTarget) view.findViewById(AppIds.settingValue);
        // The label is looked up by the mode's ordinal, so labelIds needs one entry per
        // DaydreamFetchMode in declaration order: WIFI_ONLY 0, ANY_NETWORK 1, NEVER 2.
        value.setText(this.activity.getResources().getString(this.activity.labelIds[this.activity.fetchMode.ordinal()]));
        value.setVisibility(View.VISIBLE);
        return view;
    }
}
