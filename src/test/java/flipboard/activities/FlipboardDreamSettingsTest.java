/*
 * Opens the daydream screen from the settings screen of OtherScreensTest and reads the value text
 * of its first row; short runs of the main loop after each tap let the dialog and the list row
 * update before they are read.
 */
package flipboard.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import flipboard.app.AppIds;
import flipboard.app.AppRunner;
import flipboard.app.ServerApplication;
import flipboard.app.StringIds;
import flipboard.gui.TextTarget;

/**
 * The daydream settings, opened from the settings screen: its one row shows the fetch mode;
 * choosing another in its dialog shows it in the row, and the screen opened again shows it too.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServerApplication.class)
public class FlipboardDreamSettingsTest {

    @Test
    public void choosingAFetchModeStoresAndShowsIt() throws Exception {
        Activity settings = OtherScreensTest.settings();
        String title = settings.getString(StringIds.daydream_settings_title);
        Activity dream = AppRunner.start(OtherScreensTest.startedBy(settings, title));
        AppRunner.run(200);
        // Wi-Fi only is the mode expected before any choice is made.
        assertEquals(dream.getString(StringIds.daydream_fetch_wifi_only), rowValue(dream));

        ListView list = (ListView) dream.findViewById(AppIds.list);
        // A click on row 0 opens the choice dialog; item 1 in it is any network.
        list.performItemClick(list.getChildAt(0), 0, 0);
        AppRunner.run(200);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        AppRunner.run(200);
        assertEquals(dream.getString(StringIds.daydream_fetch_any_network), rowValue(dream));

        dream.finish();
        // A new instance must read the stored mode, since finish drops the one that showed it.
        dream = AppRunner.start(OtherScreensTest.startedBy(settings, title));
        AppRunner.run(200);
        assertEquals(dream.getString(StringIds.daydream_fetch_any_network), rowValue(dream));
    }

    /**
     * The value text of the first list row, the row that holds the fetch mode.
     */
    static String rowValue(Activity dream) {
        ListView list = (ListView) dream.findViewById(AppIds.list);
        return ((TextTarget) list.getChildAt(0).findViewById(AppIds.settingValue)).getText().toString();
    }
}
