/*
 * On every resume, asks how often the widget should refresh and preselects the choice that matches
 * the current update interval. The result is set to RESULT_CANCELED before the dialog appears.
 */
package flipboard.activities;

import android.app.AlertDialog;

import flipboard.app.StringIds;
import flipboard.gui.dialog.FLAlertDialogBuilder;
import flipboard.widget.FlipboardWidgetManager;

public class WidgetConfigActivity extends FlipboardActivity {
	@Override
	protected void onResume() {
		super.onResume();
		setResult(RESULT_CANCELED);
		FlipboardWidgetManager widgetManager = FlipboardWidgetManager.getInstance();
		long currentFrequency = widgetManager.getUpdateInterval();
		// Indices follow the frequencies array: 0 off, 1 frequent, 2 infrequent. A negative
		// interval or one under 7200000 ms (2 hours) gives 1, zero gives 0, and 2 hours or more
		// keeps 2. For example, 3600000 ms selects frequent.
		int defaultIndex = 2;
		if (currentFrequency < 0) {
			defaultIndex = 1;
		} else if (currentFrequency == 0) {
			defaultIndex = 0;
		} else if (currentFrequency > 0 && currentFrequency < 7200000) { // more often than 2 hours
			defaultIndex = 1;
		}
		AlertDialog.Builder builder = new FLAlertDialogBuilder(this);
		builder.setTitle(getResources().getString(StringIds.widget_refresh_title));
		String[] frequencies = { getResources().getString(StringIds.widget_refresh_off), getResources().getString(StringIds.widget_refresh_frequent), getResources().getString(StringIds.widget_refresh_infrequent) };
		builder.setSingleChoiceItems(frequencies, defaultIndex, new WidgetRefreshClickListener(this, widgetManager));

		AlertDialog dialog = builder.create();
		dialog.setOnDismissListener(new WidgetDismissListener(this));
		showDialogSafely(dialog);
	}
}
