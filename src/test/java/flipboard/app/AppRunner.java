package flipboard.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;

/**
 * Runs the app as Android would between two screens: the main looper is run while the app's
 * background threads talk to the content server stand-in, and a started activity is created and
 * shown from the intent its caller started.
 */
public final class AppRunner {
    private AppRunner() {
    }

    /** Runs the main looper for the given time, so posts from background threads are handled. */
    public static void run(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds or the time is up; returns the condition. */
    public static boolean runUntil(long millis, java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            run(20);
        }
        return condition.getAsBoolean();
    }

    /** The next activity the app started, or null. */
    public static Intent nextStarted() {
        return shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Creates, starts and resumes the activity an intent names. */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Follows the activities the app starts, beginning with the given intent, until one of the given
     * type is shown or no other is started; returns the last activity shown.
     */
    public static Activity follow(Intent intent, Class<? extends Activity> until, int maxScreens) throws ClassNotFoundException {
        Activity shown = null;
        for (int i = 0; i < maxScreens && intent != null; i++) {
            shown = start(intent);
            if (until.isInstance(shown)) {
                return shown;
            }
            run(200);
            Intent next = nextStarted();
            for (int waited = 0; next == null && waited < 50; waited++) {
                run(100);
                next = nextStarted();
            }
            intent = next;
        }
        return shown;
    }
}
