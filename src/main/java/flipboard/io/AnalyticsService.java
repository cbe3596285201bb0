package flipboard.io;

import android.content.Intent;
import android.net.Uri;

/**
 * Usage events for how the app was started: a session from start to stop, and the intents that
 * launched it.
 */
public final class AnalyticsService {
    private static UsageEvent session;

    private AnalyticsService() {
    }

    /**
     * Begins a session started by the intent; the session event is sent by stop.
     */
    public static synchronized void start(Intent intent) {
        if (session == null) {
            session = new UsageEvent("session");
            trackLaunch(intent);
        }
    }

    public static synchronized void stop() {
        if (session != null) {
            session.duration = System.currentTimeMillis() - session.startTime;
            session.submit();
            session = null;
            if (Analytics.instance != null) {
                Analytics.instance.upload();
            }
        }
    }

    /**
     * A launch event naming the intent's action, its source (the "source" extra or the URL's host)
     * and its URL.
     */
    public static void trackLaunch(Intent intent) {
        submit(new UsageEvent("launch"), intent);
    }

    /**
     * An event for a URL the app was asked to open.
     */
    public static void trackIntent(Intent intent) {
        submit(new UsageEvent("intent"), intent);
    }

    private static void submit(UsageEvent event, Intent intent) {
        if (intent != null) {
            Uri data = intent.getData();
            String source = intent.getStringExtra("source");
            if (source == null && data != null) {
                source = data.getHost();
            }
            event.set("action", intent.getAction());
            event.setSource(source);
            if (data != null) {
                event.set("url", data.toString());
            }
        }
        event.submit();
    }
}
