package flipboard.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import flipboard.activities.FirstRunActivity;
import flipboard.activities.LaunchActivity;
import flipboard.activities.TOCActivity;
import flipboard.gui.Screens;
import flipboard.gui.toc.SectionTile;


import org.robolectric.Robolectric;

/**
 * Runs the app as Android would between two screens: the main looper is run while the app's
 * background threads talk to the content server stand-in, and a started activity is created and
 * shown from the intent its caller started.
 */
public final class AppRunner {
    private AppRunner() {
    }

    /**
     * Runs the main looper for the given time, its clock moving with it, so posts from background
     * threads and delayed posts (animations, layout) are handled.
     */
    public static void run(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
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

    /** The intent the launcher starts the app with. */
    public static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(org.robolectric.RuntimeEnvironment.getApplication(), LaunchActivity.class.getName());
    }

    /**
     * Starts the app from the launcher. On a first launch the user taps Get started, each of
     * the given categories in the first-run grid (a tap toggles a preselected one off), then Done, and waits
     * for the table of contents; returns the table of contents shown.
     */
    public static Activity launchToContents(String... categories) throws ClassNotFoundException {
        Activity shown = follow(launcher(), FirstRunActivity.class, 4);
        if (shown instanceof FirstRunActivity) {
            View root = shown.getWindow().getDecorView();
            withText(root, shown.getString(R.string.get_started)).performClick();
            run(1000);
            for (String category : categories) {
                View tile = withText(root, category);
                while (tile != null && !tile.isClickable()) {
                    tile = (View) tile.getParent();
                }
                tile.performClick();
            }
            root.findViewById(R.id.done_btn).performClick();
            Intent[] started = new Intent[1];
            runUntil(30000, () -> started[0] != null || (started[0] = nextStarted()) != null);
            shown = follow(started[0], TOCActivity.class, 4);
        }
        return shown;
    }

    /** Taps the view as a user does, then shows the activity the tap started (null if none). */
    public static Activity tap(View view) throws ClassNotFoundException {
        view.performClick();
        Intent[] started = new Intent[1];
        runUntil(5000, () -> started[0] != null || (started[0] = nextStarted()) != null);
        if (started[0] == null) {
            return null;
        }
        Activity shown = start(started[0]);
        run(300);
        return shown;
    }

    /** Taps the table of contents' tile for the section, waiting for it to show, and shows the screen it opens. */
    public static Activity openSection(Activity toc, String sectionId) throws ClassNotFoundException {
        SectionTile[] tile = new SectionTile[1];
        runUntil(20000, () -> (tile[0] = tileOf(toc, sectionId)) != null);
        return tap(tile[0]);
    }

    /** The table of contents' tile for the section, or null. */
    public static SectionTile tileOf(Activity toc, String sectionId) {
        SectionTile tile = null;
        for (SectionTile shown : Screens.find(toc.getWindow().getDecorView(), SectionTile.class)) {
            tile = shown.section.getSectionId().equals(sectionId) ? shown : tile;
        }
        return tile;
    }

    /** Closes the screen as Android does once it is left for good: paused, stopped and destroyed. */
    public static void close(Activity screen) {
        android.app.Instrumentation android = new android.app.Instrumentation();
        android.callActivityOnPause(screen);
        android.callActivityOnStop(screen);
        android.callActivityOnDestroy(screen);
        run(300);
    }

    /** A finger's tap at the middle of the view, dispatched to the screen's window. */
    public static void fingerTap(Activity screen, View view) {
        org.junit.Assert.assertTrue(Screens.shown(view));
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long t = android.os.SystemClock.uptimeMillis();
        for (int action : new int[]{android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
            screen.getWindow().getDecorView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, action, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 0));
        }
        run(300);
    }

    /** The first shown view under root whose text is the given text, or null. */
    public static View withText(View root, String text) {
        for (TextView view : Screens.find(root, TextView.class)) {
            if (view.isShown() && text.contentEquals(view.getText())) {
                return view;
            }
        }
        return null;
    }

    /**
     * Turns a page as a reader does: a finger swipes across the flip view towards its start for the
     * next page, towards its end for the previous one (up and down where the app flips vertically,
     * as on a phone); waits until the turn has settled.
     */
    public static void swipe(flipboard.gui.flip.AbstractFlipView view, boolean next) {
        boolean vertical = FlipboardApplication.instance.allowsLandscape();
        float length = vertical ? view.getHeight() : view.getWidth();
        float from = length * (next ? 0.9f : 0.1f);
        float step = length * (next ? -0.08f : 0.08f);
        float across = (vertical ? view.getWidth() : view.getHeight()) / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        for (int i = 0; i <= 11; i++) {
            int action = i == 0 ? android.view.MotionEvent.ACTION_DOWN : i == 11 ? android.view.MotionEvent.ACTION_UP : android.view.MotionEvent.ACTION_MOVE;
            float along = from + Math.min(i, 10) * step;
            view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 10 * i, action,
                    vertical ? across : along, vertical ? along : across, 0));
        }
        runUntil(5000, () -> view.getActiveFlipCount() == 0);
        run(100);
    }

    /**
     * Taps the overflow button of the bar (its rightmost shown button), then the item with the title
     * in the popup it opens; shows the activity the tap started (null if none, or no such item).
     */
    public static Activity overflowTap(android.view.ViewGroup bar, String title) throws ClassNotFoundException {
        View overflow = null;
        for (int i = 0; i < bar.getChildCount(); i++) {
            View button = bar.getChildAt(i);
            if (button instanceof android.widget.ImageButton && button.isShown() && (overflow == null || button.getLeft() > overflow.getLeft())) {
                overflow = button;
            }
        }
        overflow.performClick();
        run(200);
        android.widget.PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View item = popup == null || !popup.isShowing() ? null : withText(popup.getContentView(), title);
        return item == null ? null : tap(item);
    }

    /** A request straight to the content server stand-in, as another device makes it; the reply's text. */
    public static String server(String path) {
        try (java.io.InputStream in = new java.net.URL(ServerApplication.server.getBaseUrl() + path).openStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            return e.toString();
        }
    }

    /**
     * Does the step (a tap) and returns the status the app exits with in it or in the 5 s after,
     * on any of its threads; 0 if it does not exit.
     */
    public static int exitStatus(java.util.concurrent.Callable<?> step) throws Exception {
        int[] status = new int[1];
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission permission) {
            }

            @Override
            public void checkExit(int code) {
                status[0] = code;
                throw new SecurityException("exit");
            }
        });
        try {
            step.call();
            runUntil(5000, () -> status[0] != 0);
        } catch (SecurityException exited) {
            // the app ended here
        } finally {
            System.setSecurityManager(null);
        }
        return status[0];
    }

    /** The device's browser: it is given the http links the app opens. */
    public static void addBrowser() {
        android.content.ComponentName browser = new android.content.ComponentName("com.example.browser", "com.example.browser.Main");
        android.content.IntentFilter web = new android.content.IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        addApp(browser, web);
    }

    /** The device's gallery app, which offers a picture (the file returned) to the app's image picks. */
    public static java.io.File addGallery() throws Exception {
        java.io.File picture = java.io.File.createTempFile("picture", ".png");
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(300, 200, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", picture);
        android.content.ComponentName gallery = new android.content.ComponentName("com.example.gallery", "com.example.gallery.Pick");
        android.content.IntentFilter images = new android.content.IntentFilter(Intent.ACTION_GET_CONTENT);
        images.addCategory(Intent.CATEGORY_DEFAULT);
        images.addDataType("image/*");
        addApp(gallery, images);
        return picture;
    }

    /** The device's camera app, which takes the app's requests for a photo. */
    public static void addCamera() {
        android.content.IntentFilter photos = new android.content.IntentFilter(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        photos.addCategory(Intent.CATEGORY_DEFAULT);
        addApp(new android.content.ComponentName("com.example.camera", "com.example.camera.Shoot"), photos);
    }

    /** Installs another app's screen on the device, answering the intents the filter takes. */
    private static void addApp(android.content.ComponentName screen, android.content.IntentFilter filter) {
        org.robolectric.shadows.ShadowPackageManager packages = shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager());
        packages.addActivityIfNotPresent(screen);
        packages.addIntentFilterForActivity(screen, filter);
    }

    /** The system's side of the app's player: the service is created, and bound when the app asks for it. */
    public static org.robolectric.android.controller.ServiceController<flipboard.service.audio.MediaPlayerService> playerService() {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        Intent serviceIntent = new Intent(app, flipboard.service.audio.MediaPlayerService.class);
        org.robolectric.android.controller.ServiceController<flipboard.service.audio.MediaPlayerService> service
                = Robolectric.buildService(flipboard.service.audio.MediaPlayerService.class, serviceIntent).create();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new android.content.ComponentName(app, flipboard.service.audio.MediaPlayerService.class), service.get().onBind(serviceIntent));
        return service;
    }

    /** The action bar the table of contents shows. */
    public static flipboard.gui.actionbar.FLActionBar tocBar(Activity toc) {
        flipboard.gui.actionbar.FLActionBar bar = null;
        for (flipboard.gui.actionbar.FLActionBar shown : Screens.find(toc.getWindow().getDecorView(), flipboard.gui.actionbar.FLActionBar.class)) {
            bar = shown.isShown() ? shown : bar;
        }
        return bar;
    }
}
