package flipboard.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import flipboard.service.FlipboardManager;

import java.util.concurrent.TimeUnit;

public class FlipboardWidgetManager$AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent)
    {
        FlipboardWidgetManager manager = FlipboardWidgetManager.getInstance();
        // Skips the refresh when widgets exist and user data changed within the last six hours.
        // Returning 0 means no widgets were found, so the alarm is cancelled while the stored
        // interval is kept. A throttled return of -1 keeps the alarm.
        int count = manager.getWidgetCount();
        boolean recentlyUpdated = count > 0 && FlipboardManager.instance.getUser().wasUpdatedWithin(TimeUnit.HOURS.toMillis(6L));
        if (recentlyUpdated)
        {
            // Data was refreshed recently; skip this alarm
        }
        else
        if (manager.updateWidgets(false) == 0)
            manager.scheduleAlarm(-1L, false);
    }
}
