package flipboard.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import flipboard.app.AppIds;
import flipboard.app.ServerApplication;
import flipboard.app.StringIds;
import flipboard.gui.TextTarget;

/**
 * The daydream settings screen opens with the stored fetch mode in its one row; choosing another
 * mode in its dialog stores it and shows it in the row.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServerApplication.class)
public class FlipboardDreamSettingsTest {

    @Test
    public void choosingAFetchModeStoresAndShowsIt() {
        FlipboardDreamSettings screen = Robolectric.buildActivity(FlipboardDreamSettings.class).setup().get();
        ListView list = (ListView) screen.findViewById(AppIds.list);
        assertEquals(screen.getString(StringIds.daydream_fetch_wifi_only), rowValue(list));

        shadowOf(list).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(DaydreamFetchMode.ANY_NETWORK.ordinal());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(DaydreamFetchMode.ANY_NETWORK, FlipboardDreamSettings.getFetchMode());
        assertEquals(screen.getString(StringIds.daydream_fetch_any_network), rowValue(list));
    }

    static String rowValue(ListView list) {
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return ((TextTarget) list.getChildAt(0).findViewById(AppIds.settingValue)).getText().toString();
    }
}
