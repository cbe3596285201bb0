/*
 * The daydream settings screen lets the user choose when the daydream fetches items. The mode is
 * stored under "daydream_fetch_items" in prefs as the enum name, with WIFI_ONLY as the default.
 * Tapping a row opens a single-choice dialog of three labels, with the current mode checked by its
 * ordinal, and DaydreamFetchModeListener receives the choice.
 */
package flipboard.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import flipboard.app.AppIds;
import flipboard.app.LayoutRes;
import flipboard.app.StringIds;
import flipboard.gui.TextTarget;
import flipboard.gui.actionbar.FLActionBar;
import flipboard.gui.dialog.DialogBuilder;
import flipboard.service.FlipboardManager;

public class FlipboardDreamSettings extends FlipboardActivity implements AdapterView.OnItemClickListener {
    /**
     * Index i is shown checked when fetchMode.ordinal() is i, so this order must follow
     * DaydreamFetchMode's declaration order.
     */
    final int[] labelIds;
    DaydreamFetchMode fetchMode;
    DaydreamSettingsAdapter adapter;

    public FlipboardDreamSettings() {
        // Only the Wi-Fi label differs in the China release.
        this.labelIds = FlipboardManager.isChinaRelease
                ? new int[]{StringIds.daydream_fetch_wifi_only_china, StringIds.daydream_fetch_any_network, StringIds.daydream_fetch_never}
                : new int[]{StringIds.daydream_fetch_wifi_only, StringIds.daydream_fetch_any_network, StringIds.daydream_fetch_never};
    }

    public static DaydreamFetchMode getFetchMode() {
        // Enum.valueOf throws IllegalArgumentException for a stored name that matches no constant.
        return DaydreamFetchMode
                .valueOf(FlipboardManager.instance.prefs.getString("daydream_fetch_items", DaydreamFetchMode.WIFI_ONLY.name()));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.fetchMode = getFetchMode();
        this.setContentView(LayoutRes.daydream_settings);
        FLActionBar actionBar = (FLActionBar) this.findViewById(AppIds.action_bar);
        actionBar.setup(true, true);
        ((TextTarget) this.findViewById(AppIds.title))
                .setText(this.getText(StringIds.daydream_settings_title));
        ListView listView = (ListView) this.findViewById(AppIds.list);
        this.adapter = new DaydreamSettingsAdapter(this);
        listView.setAdapter(this.adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // While an update is available, a tap opens no dialog.
        if (!flipboardManager.hasUpdateAvailable()) {
            DialogBuilder dialogBuilder = new DialogBuilder();
            String[] labels = new String[this.labelIds.length];

            for (int i = 0; i < labels.length; ++i) {
                labels[i] = this.getResources().getString(this.labelIds[i]);
            }

            dialogBuilder.setSingleChoiceItems(labels, this.fetchMode.ordinal());
            dialogBuilder.setListener(new DaydreamFetchModeListener(this));
            dialogBuilder.show(this.getSupportFragmentManager(), "daydream_update");
        }

    }
}
