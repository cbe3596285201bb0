/*
 * Runs on the main thread, posted by ToggleListener, and moves the page's refresh button and
 * offline indicator in opposite directions from one connectivity flag.
 */
package flipboard.gui.toc;

import android.view.View;

import flipboard.util.AndroidUtil;

/**
 * Shows the refresh view when connected and the offline indicator when not. Either view may be
 * absent.
 */
final class ToggleVisibilityRunnable implements Runnable {
    final ToggleListener listener;
    /**
     * Connected flag from the event; run unboxes it, so it must not be null.
     */
    final Boolean visible;

    ToggleVisibilityRunnable(final ToggleListener toggleListener, final Boolean flag) {
        listener = toggleListener;
        visible = flag;
    }

    @Override
    public final void run() {
        // Starts as hidden for the offline indicator, which becomes visible only when not
        // connected.
        int i = View.GONE;
        if (listener.page.refreshButton != null) {
            AndroidUtil.setVisibility(listener.page.refreshButton, visible.booleanValue() ? View.VISIBLE : View.GONE);
        }
        if (listener.page.offlineIndicator != null) {
            View view = listener.page.offlineIndicator;
            if (!visible.booleanValue()) {
                i = View.VISIBLE;
            }
            AndroidUtil.setVisibility(view, i);
        }
    }
}
