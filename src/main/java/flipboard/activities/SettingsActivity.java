/*
 * Keeps a list of Setting rows that buildSettings fills and SettingsAdapter draws in the same
 * order, so a tap at position n runs onClick on the nth setting. Each Setting subclass reads its
 * value from prefs on every redraw, so a row never shows a stale cached value. After a row writes
 * a value, it calls onSettingChanged, which redraws the list and applies the keys that need extra
 * work. The list is rebuilt in onResume and after a reader option changes, so rows can appear or
 * disappear as the user's accounts change.
 */
package flipboard.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;

import flipboard.app.AppIds;
import flipboard.app.FlipboardApplication;
import flipboard.app.LayoutRes;
import flipboard.app.R;
import flipboard.app.StringIds;
import flipboard.gui.TextTarget;
import flipboard.gui.actionbar.FLActionBar;
import flipboard.gui.dialog.FLAlertDialogBuilder;
import flipboard.settings.Googlereader;
import flipboard.settings.Settings;
import flipboard.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * The settings screen: one row per preference the app reads (reading, notifications, audio,
 * location, ads...), links to the cache, content guide, account and daydream screens, the Google
 * Reader options when the user has that account, and, with flipster on, the developer prefs
 * (server URL, application mode, frozen feeds). A tap toggles a switch, opens a choice or text
 * dialog, or starts the linked screen; every change is written to the app's prefs at once and
 * applied where the app does not pick it up by itself.
 */
public class SettingsActivity extends FlipboardActivity implements AdapterView.OnItemClickListener {
    /** The server the app talks to while the pref server_baseurl is unset. */
    public static String defaultServerUrl = "https://api.example.com";
    /** Whether ads are shown while the pref enable_ads is unset. */
    public static boolean defaultEnableAds = true;
    public static Log log = Log.getLog("settings");

    /**
     * Row order is list order; ListView positions index straight into this list, so it may change
     * only when notifyDataSetChanged is called right after.
     */
    final List<Setting> settings = new ArrayList<Setting>();
    SettingsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the base class has already finished the activity, no views are made and adapter
        // stays null, which is why onResume checks it.
        if (isFinishing()) {
            return;
        }
        setContentView(LayoutRes.daydream_settings);
        FLActionBar actionBar = (FLActionBar) findViewById(AppIds.action_bar);
        if (actionBar != null) {
            actionBar.setup(true, true);
        }
        ((TextTarget) findViewById(AppIds.title)).setText(getText(R.string.toc_settings));
        ListView listView = (ListView) findViewById(AppIds.list);
        adapter = new SettingsAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Built on every resume: an account may have been added or removed on a linked screen.
        buildSettings();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    final void buildSettings() {
        settings.clear();
        // The stored int is the value, not the label index: the default 100 sits at index 1, so an
        // unset key shows the second label.
        settings.add(new ChoiceSetting(getString(R.string.settings_font_size), "font_size", 100, new int[]{85, 100, 115, 130},
                labels(R.string.settings_font_small, R.string.settings_font_normal, R.string.settings_font_large, R.string.settings_font_extra_large)));
        settings.add(new BooleanSetting(getString(R.string.settings_fullscreen), "fullscreen", false));
        settings.add(new BooleanSetting(getString(R.string.settings_volume_button_flip), "volume_button_flip", false));
        // The values are listed as 2, 0, 1 so that the default 2 is the first option; a stored 0
        // shows the second label.
        settings.add(new ChoiceSetting(getString(R.string.settings_flip_orientation), "flip_orientation", 2,
                new int[]{2, 0, 1}, labels(R.string.settings_as_device_suits, R.string.settings_always, R.string.settings_never)));
        settings.add(new BooleanSetting(getString(R.string.settings_show_notifications), "show_notifications", true));
        settings.add(new BooleanSetting(getString(R.string.settings_show_status_updates), "show_status_updates", true));
        settings.add(new BooleanSetting(getString(R.string.settings_enable_audio), "enable_audio", true));
        settings.add(new BooleanSetting(getString(R.string.settings_track_location), "track_location", false));
        // The default is read from the static field at each build, so changing defaultEnableAds
        // affects only users who have not set the key, from the next rebuild on.
        settings.add(new BooleanSetting(getString(R.string.settings_enable_ads), "enable_ads", defaultEnableAds));
        settings.add(new LinkSetting(getString(StringIds.content_guide), SwitchContentGuideActivity.class));
        settings.add(new LinkSetting(getString(R.string.settings_cache), CacheConfigActivity.class));
        // Exactly one of the account and login links is added, chosen anew on each build by
        // whether the user has this account.
        if (flipboardManager.getUser().findAccount("flipboard") != null) {
            settings.add(new LinkSetting(getString(R.string.settings_account), UpdateAccountActivity.class));
        } else {
            settings.add(new LinkSetting(getString(StringIds.loginButton), LoginActivity.class));
        }
        settings.add(new LinkSetting(getString(StringIds.daydream_settings_title), FlipboardDreamSettings.class));
        if (flipboardManager.getUser().findAccount("googlereader") != null) {
            // All three reader rows share one prefs object, and each uses the settings class's
            // current field value as its default.
            SharedPreferences readerPrefs = Settings.getPrefsFor(Googlereader.class);
            settings.add(new ReaderSetting(getString(StringIds.googlereader_show_only_unread), "show_only_unread", readerPrefs, Googlereader.show_only_unread));
            settings.add(new ReaderSetting(getString(StringIds.googlereader_mark_read_after_flip), "mark_read_after_flip", readerPrefs, Googlereader.mark_read_after_flip));
            settings.add(new ReaderSetting(getString(StringIds.googlereader_indicate_unread), "indicate_unread", readerPrefs, Googlereader.indicate_unread));
        }
        // The developer rows are added only while the manager's flipster flag is on.
        if (flipboardManager.flipsterEnabled) {
            settings.add(new TextSetting(getString(R.string.settings_server), "server_baseurl", defaultServerUrl));
            settings.add(new ChoiceSetting(getString(R.string.settings_application_mode), "application_mode", 2,
                    new int[]{2, 0, 1}, labels(R.string.settings_as_device_suits, R.string.settings_phone, R.string.settings_tablet)));
            settings.add(new BooleanSetting(getString(R.string.settings_freeze_feeds), "freeze_feeds", false));
        }
    }

    /** The words of a choice's options. */
    final String[] labels(int... ids) {
        // Labels come back in the order of the ids, which must match the order of the values array
        // they are paired with.
        String[] labels = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            labels[i] = getString(ids[i]);
        }
        return labels;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position maps straight into settings; this relies on the adapter showing exactly
        // that list.
        settings.get(position).onClick();
    }

    /** Called after a pref changed: redraws the rows and applies what the app reads only once. */
    final void onSettingChanged(String key) {
        log.info("setting %s changed", key);
        // The redraw comes first, because every row reads its value from prefs in getView.
        adapter.notifyDataSetChanged();
        if (key.equals("font_size")) {
            // The new font scale is applied app-wide, then this screen is recreated so its own
            // rows use it.
            FlipboardApplication.instance.applyFontScale();
            restartActivity();
        } else if (key.equals("fullscreen")) {
            applyFullscreen();
        } else if (key.equals("application_mode")) {
            // The application mode is reloaded from the same prefs object the choice row just
            // wrote to.
            FlipboardApplication.instance.loadApplicationMode(prefs);
        }
    }

    /** One row: a title, the current value (or none), and what a tap does. */
    abstract class Setting {
        final String title;
        /**
         * The key is null for link rows, which never read or write prefs.
         */
        final String key;

        Setting(String title, String key) {
            this.title = title;
            this.key = key;
        }

        /**
         * Returning null means the row shows no value line.
         */
        abstract String getValue();

        abstract void onClick();
    }

    final class BooleanSetting extends Setting {
        final boolean defaultValue;

        BooleanSetting(String title, String key, boolean defaultValue) {
            super(title, key);
            this.defaultValue = defaultValue;
        }

        boolean isOn() {
            // An unset key reports defaultValue, so each switch shows its default until the user
            // first taps it.
            return prefs.getBoolean(key, defaultValue);
        }

        @Override
        String getValue() {
            return getString(isOn() ? R.string.settings_on : R.string.settings_off);
        }

        @Override
        void onClick() {
            // commit writes synchronously, so the redraw and any apply step in onSettingChanged
            // see the new value.
            prefs.edit().putBoolean(key, !isOn()).commit();
            onSettingChanged(key);
        }
    }

    /** A Google Reader option: kept in that settings class's own prefs and applied through it. */
    final class ReaderSetting extends Setting {
        final SharedPreferences readerPrefs;
        /**
         * The field value at the time the row was built, used as the default while the key is
         * unset.
         */
        final boolean current;

        ReaderSetting(String title, String key, SharedPreferences readerPrefs, boolean current) {
            super(title, key);
            this.readerPrefs = readerPrefs;
            this.current = current;
        }

        @Override
        String getValue() {
            return getString(readerPrefs.getBoolean(key, current) ? R.string.settings_on : R.string.settings_off);
        }

        @Override
        void onClick() {
            // The toggle flips the stored value or, when the key is unset, current.
            readerPrefs.edit().putBoolean(key, !readerPrefs.getBoolean(key, current)).commit();
            // Settings.init and onChange run with the class and the key before buildSettings reads
            // the class's fields again for the new rows.
            Settings.init(Googlereader.class);
            Settings.onChange(Googlereader.class, key);
            buildSettings();
            // A reader key matches none of onSettingChanged's special cases, so this call only
            // redraws.
            onSettingChanged(key);
        }
    }

    final class ChoiceSetting extends Setting {
        final int defaultValue;
        final int[] values;
        final String[] labels;

        ChoiceSetting(String title, String key, int defaultValue, int[] values, String[] labels) {
            super(title, key);
            this.defaultValue = defaultValue;
            this.values = values;
            this.labels = labels;
        }

        int indexOfCurrent() {
            // Returns -1 when the stored int is not in values, e.g. 90 for font_size; getValue
            // then shows the raw number, and the dialog opens with no option checked.
            int current = prefs.getInt(key, defaultValue);
            for (int i = 0; i < values.length; i++) {
                if (values[i] == current) {
                    return i;
                }
            }
            return -1;
        }

        @Override
        String getValue() {
            int index = indexOfCurrent();
            // The raw stored number is shown when it matches no option, so the row is never blank.
            return index < 0 ? String.valueOf(prefs.getInt(key, defaultValue)) : labels[index];
        }

        @Override
        void onClick() {
            AlertDialog.Builder builder = new FLAlertDialogBuilder(SettingsActivity.this);
            builder.setTitle(title);
            builder.setSingleChoiceItems(labels, indexOfCurrent(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dismissDialogSafely(dialog);
                    // Picking the value already stored writes nothing and skips onSettingChanged,
                    // so choosing the current font size does not restart the screen.
                    if (prefs.getInt(key, defaultValue) != values[which]) {
                        prefs.edit().putInt(key, values[which]).commit();
                        onSettingChanged(key);
                    }
                }
            });
            builder.setNegativeButton(StringIds.cancel, null);
            showAlertSafely(builder);
        }
    }

    final class TextSetting extends Setting {
        final String defaultValue;

        TextSetting(String title, String key, String defaultValue) {
            super(title, key);
            this.defaultValue = defaultValue;
        }

        @Override
        String getValue() {
            return prefs.getString(key, defaultValue);
        }

        @Override
        void onClick() {
            final EditText input = new EditText(SettingsActivity.this);
            input.setSingleLine(true);
            // The box starts with the stored text or, if unset, the default.
            input.setText(getValue());
            AlertDialog.Builder builder = new FLAlertDialogBuilder(SettingsActivity.this);
            builder.setTitle(title);
            builder.setView(input);
            builder.setPositiveButton(StringIds.ok_button, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The input is trimmed; an empty or all-space entry removes the key so
                    // getValue falls back to the default, e.g. server_baseurl returns to
                    // defaultServerUrl.
                    String value = input.getText().toString().trim();
                    if (value.length() == 0) {
                        prefs.edit().remove(key).commit();
                    } else {
                        prefs.edit().putString(key, value).commit();
                    }
                    // This runs even when the text is unchanged, so OK always redraws the rows and
                    // logs the key.
                    onSettingChanged(key);
                }
            });
            builder.setNegativeButton(StringIds.cancel, null);
            showAlertSafely(builder);
        }
    }

    /** A row that opens another screen. */
    final class LinkSetting extends Setting {
        final Class<?> target;

        LinkSetting(String title, Class<?> target) {
            // No key is given: link rows never touch prefs.
            super(title, null);
            this.target = target;
        }

        @Override
        String getValue() {
            return null;
        }

        @Override
        void onClick() {
            // The target is started by its class, so it must be declared as an activity of this
            // app.
            startActivity(new Intent(SettingsActivity.this, target));
        }
    }

    final class SettingsAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return settings.size();
        }

        @Override
        public Object getItem(int position) {
            return settings.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // A row is inflated only when no recycled view is given; otherwise the old view is
            // refilled.
            if (view == null) {
                view = getLayoutInflater().inflate(LayoutRes.settingRow, parent, false);
            }
            Setting setting = settings.get(position);
            ((TextTarget) view.findViewById(AppIds.settingTitle)).setText(setting.title);
            TextTarget valueText = (TextTarget) view.findViewById(AppIds.settingValue);
            String value = setting.getValue();
            // A null value, as for link rows, hides the value line; a recycled view needs this
            // reset because it may come from a row that showed a value.
            if (value != null) {
                valueText.setText(value);
                valueText.setVisibility(View.VISIBLE);
            } else {
                valueText.setVisibility(View.GONE);
            }
            return view;
        }
    }
}
