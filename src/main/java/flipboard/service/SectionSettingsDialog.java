/*
 * Builds a toggle list of a section's service settings from reflection. show takes the service
 * name from the first section, loads the settings class named after it, and reads its static
 * STRINGS map. Each public boolean field that has a label becomes one row. onItemClick later uses
 * the row index to find the same field again, then flips the field's static value and stores the
 * new value.
 */
package flipboard.service;

import android.content.SharedPreferences;
import android.support.v4.app.DialogFragment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import flipboard.activities.FlipboardActivity;
import flipboard.gui.dialog.DialogBuilder;
import flipboard.gui.dialog.DialogListener;
import flipboard.settings.Settings;

/**
 * Lists the settings of a section's service (the flags of flipboard.settings.&lt;Service&gt;,
 * labelled by its STRINGS) and flips the one picked. A service without settings shows nothing.
 */
public final class SectionSettingsDialog extends DialogListener {
    final FlipboardActivity activity;
    final List<Section> sections;
    /**
     * Set by show and used again by onItemClick to reach the preferences and change hooks of the
     * same class.
     */
    private Class settingsClass;
    /**
     * Kept in the same order as the labels passed to the dialog, so a clicked index names its
     * field.
     */
    private final List<Field> fields = new ArrayList<>();

    public SectionSettingsDialog(FlipboardActivity activity, List<Section> sections) {
        this.activity = activity;
        this.sections = sections;
    }

    public final void show() {
        if (sections.isEmpty()) {
            return;
        }
        String service = sections.get(0).getService();
        if (service == null || service.length() == 0) {
            return;
        }
        try {
            // Only the first letter is upper-cased: service "news" loads class
            // flipboard.settings.News.
            settingsClass = Class.forName("flipboard.settings." + service.substring(0, 1).toUpperCase() + service.substring(1));
        } catch (ClassNotFoundException e) {
            return;
        }
        Map strings;
        try {
            // STRINGS is a static field, hence get(null); a missing field or a non-map value ends
            // show without a dialog.
            strings = (Map) settingsClass.getField("STRINGS").get(null);
        } catch (Exception e) {
            return;
        }
        List<CharSequence> labels = new ArrayList<>();
        for (Field field : settingsClass.getFields()) {
            // Keys join service and field name, e.g. "news_autoplay"; the value is used below as a
            // string resource id.
            Object label = strings.get(service + "_" + field.getName());
            if (field.getType() == boolean.class && label != null) {
                fields.add(field);
                boolean on = false;
                try {
                    on = field.getBoolean(null);
                } catch (IllegalAccessException e) {
                    // public static fields are always readable
                }
                // A check mark marks a setting that is on now.
                labels.add((on ? "\u2713 " : "") + activity.getString((Integer) label));
            }
        }
        // With no labelled boolean field there is nothing to list, so no dialog opens.
        if (fields.isEmpty()) {
            return;
        }
        DialogBuilder builder = new DialogBuilder();
        builder.setTitle(sections.get(0).getTitle());
        builder.setItems(labels.toArray(new CharSequence[0]));
        builder.setListener(this);
        builder.show(activity.getSupportFragmentManager(), "section_settings");
    }

    @Override
    public final void onItemClick(DialogFragment dialog, int which) {
        Field field = fields.get(which);
        try {
            boolean value = !field.getBoolean(null);
            field.setBoolean(null, value);
            // The static field, its stored preference and the change notice all get the same new
            // value, in that order.
            SharedPreferences prefs = Settings.getPrefsFor(settingsClass);
            prefs.edit().putBoolean(field.getName(), value).commit();
            Settings.onChange(settingsClass, field.getName());
        } catch (IllegalAccessException e) {
            FlipboardManager.serviceLog.warning("cannot change %s: %-E", field, e);
        }
    }
}
