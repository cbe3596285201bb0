package flipboard.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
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
        Activity toc = AppRunner.launchToContents();
        // the table of contents' settings button opens nothing yet (issue 16): the screen it is to
        // open is started here
        Activity settings = AppRunner.start(new Intent(toc, SettingsActivity.class));
        Activity dream = openRow(settings, settings.getString(StringIds.daydream_settings_title));
        assertEquals(dream.getString(StringIds.daydream_fetch_wifi_only), rowValue(dream));

        ListView list = (ListView) dream.findViewById(AppIds.list);
        list.performItemClick(list.getChildAt(0), 0, 0);
        AppRunner.run(200);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        AppRunner.run(200);
        assertEquals(dream.getString(StringIds.daydream_fetch_any_network), rowValue(dream));

        dream.finish();
        dream = openRow(settings, settings.getString(StringIds.daydream_settings_title));
        assertEquals(dream.getString(StringIds.daydream_fetch_any_network), rowValue(dream));
    }

    /** Taps the row of the settings list with the given title and shows the screen it opens. */
    static Activity openRow(Activity settings, String title) throws Exception {
        ListView rows = (ListView) settings.findViewById(AppIds.list);
        int position = 0;
        while (!title.contentEquals(((TextTarget) rows.getAdapter().getView(position, null, rows).findViewById(AppIds.settingTitle)).getText())) {
            position++;
        }
        // scrolled to the row, which may be below the screen's end
        rows.setSelection(position);
        AppRunner.run(200);
        View row = rows.getChildAt(position - rows.getFirstVisiblePosition());
        rows.performItemClick(row, position, rows.getItemIdAtPosition(position));
        Intent[] started = new Intent[1];
        AppRunner.runUntil(5000, () -> started[0] != null || (started[0] = AppRunner.nextStarted()) != null);
        Activity shown = AppRunner.start(started[0]);
        AppRunner.run(200);
        return shown;
    }

    static String rowValue(Activity dream) {
        ListView list = (ListView) dream.findViewById(AppIds.list);
        return ((TextTarget) list.getChildAt(0).findViewById(AppIds.settingValue)).getText().toString();
    }
}
