package flipboard.gui.toc;

import android.view.View;

import flipboard.util.AndroidUtil;

/**
 * Shows the refresh view when connected and the offline indicator when not. Here 0 is View.VISIBLE
 * and 8 is View.GONE, and either view may be absent.
 */
final class ToggleVisibilityRunnable implements Runnable {
    final ToggleListener listener;
    final Boolean visible;

    ToggleVisibilityRunnable(final ToggleListener toggleListener, final Boolean flag) {
        listener = toggleListener;
        visible = flag;
    }

    @Override
    public final void run() {
        int i = 8;
        if (listener.page.refreshButton != null) {
            AndroidUtil.setVisibility(listener.page.refreshButton, visible.booleanValue() ? 0 : 8);
        }
        if (listener.page.offlineIndicator != null) {
            View view = listener.page.offlineIndicator;
            if (!visible.booleanValue()) {
                i = 0;
            }
            AndroidUtil.setVisibility(view, i);
        }
    }
}
