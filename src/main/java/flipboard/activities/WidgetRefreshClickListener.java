/*
 * Handles the refresh-interval choice in the widget configuration dialog. It schedules the widget
 * alarm for the chosen interval and reports the widget id as the configuration result when the
 * launching intent has extras. It then dismisses the dialog.
 */
package flipboard.activities;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import flipboard.widget.FlipboardWidgetManager;

final class WidgetRefreshClickListener implements DialogInterface.OnClickListener {
    final WidgetConfigActivity activity;
    final FlipboardWidgetManager manager;

    WidgetRefreshClickListener(WidgetConfigActivity widgetConfigActivity, FlipboardWidgetManager flipboardWidgetManager) {
        activity = widgetConfigActivity;
        manager = flipboardWidgetManager;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // Choice 1 is hourly and choice 2 every 12 hours; any other choice schedules 0.
        long interval = 0;
        switch (which) {
            case 1:
                interval = AlarmManager.INTERVAL_HOUR;
                break;
            case 2:
                interval = AlarmManager.INTERVAL_HALF_DAY;
                break;
        }
        // The chosen interval is passed even when it is 0.
        manager.scheduleAlarm(interval, true);
        Bundle extras = activity.getIntent().getExtras();
        // Without extras no result is set here, so the activity keeps whatever result it already
        // had.
        if (extras != null) {
            // The widget id is echoed back with RESULT_OK, as widget configuration expects;
            // it is 0 if absent.
            int widgetId = extras.getInt("appWidgetId", 0);
            Intent intent = new Intent();
            intent.putExtra("appWidgetId", widgetId);
            activity.setResult(Activity.RESULT_OK, intent);
        }
        activity.dismissDialogSafely(dialogInterface);
    }
}
