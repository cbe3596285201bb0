package flipboard.widget;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import flipboard.service.FlipboardManager;
import flipboard.util.Log;

/**
 * Receives one start request per widget update and posts the rendering work off the main thread.
 */
public class FlipboardWidget$UpdateService extends Service {

    // number of start requests received
    int startCount;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        synchronized (this) {
            // Every start request is counted, including ones that stop at once.
            startCount++;
        }
        // A sticky service restarted by the system gets a null intent, which has no widget to
        // update.
        if (intent == null) {
            stopSafely();
        } else {
            int appWidgetId = intent.getIntExtra("id", -1);
            String widgetClass = intent.getStringExtra("widget");
            boolean refresh = intent.getBooleanExtra("refresh", false);
            boolean keepCurrentItem = intent.getBooleanExtra("keepCurrentItem", false);
            try {
                // The provider is rebuilt by reflection, so subclasses need a public no-argument
                // constructor. Any failure, including a missing class name, is logged and the
                // service stops.
                FlipboardWidget widget = (FlipboardWidget) Class.forName(widgetClass).newInstance();
                FlipboardManager.instance.postToUi(new WidgetUpdateTask(this, widget, appWidgetId, refresh, keepCurrentItem));
            } catch (Throwable t) {
                Log.main.error(t);
                stopSafely();
            }
        }
        return START_STICKY;
    }

    final void stopSafely() {
        // The stop is posted through FlipboardManager, as the update tasks are, rather than done
        // inline.
        FlipboardManager.instance.postToUi(new ServiceStopTask(this));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
