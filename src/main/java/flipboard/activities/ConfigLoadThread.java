package flipboard.activities;

import android.content.Intent;

import flipboard.service.FlipboardManager;

/**
 * Waits off the main thread for the files InitialConfigLoadActivity asked for. Once all are
 * loaded the parked intent is launched on the main thread. If a file fails to download, or they
 * are not all in within TIMEOUT ms, the activity is told why (FAILED or TIMED_OUT). The wait
 * ends early when the activity stops (loadingDone).
 */
final class ConfigLoadThread extends Thread {
    static final long TIMEOUT = 30000;
    static final long WAIT_STEP = 500;

    final InitialConfigLoadActivity activity;
    final FlipboardManager manager;
    final Intent intent;
    /**
     * Whether a failed download ends the wait at once. A retry asks the server again while the
     * loaders still report the earlier failure, so it waits for the files or the timeout only.
     */
    boolean failFast = true;

    ConfigLoadThread(InitialConfigLoadActivity initialConfigLoadActivity, String name, FlipboardManager flipboardManager, Intent pendingIntent) {
        super(name);
        activity = initialConfigLoadActivity;
        manager = flipboardManager;
        intent = pendingIntent;
    }

    @Override
    public void run() {
        long deadline = System.currentTimeMillis() + TIMEOUT;
        try {
            while (!activity.loadingDone) {
                if (activity.allLoaded()) {
                    manager.postToMain(new Runnable() {
                        @Override
                        public void run() {
                            // Launched once, and not after the screen went away.
                            if (!activity.loadingDone && activity.markDone()) {
                                activity.launch(intent);
                            }
                        }
                    });
                    return;
                }
                if (failFast && manager.hasConfigLoadFailed()) {
                    activity.runOnMain(ConfigLoadTimeoutRunnable.FAILED);
                    return;
                }
                long left = deadline - System.currentTimeMillis();
                if (left <= 0) {
                    activity.runOnMain(ConfigLoadTimeoutRunnable.TIMED_OUT);
                    return;
                }
                long waitStart = System.currentTimeMillis();
                activity.waitForNextLoader(Math.min(left, WAIT_STEP));
                if (System.currentTimeMillis() - waitStart < 10) {
                    // A loader whose last download failed does not wait; pause before looking again.
                    Thread.sleep(Math.min(left, WAIT_STEP));
                }
            }
        } catch (InterruptedException e) {
            // The activity went away; nothing is launched.
        }
    }
}
