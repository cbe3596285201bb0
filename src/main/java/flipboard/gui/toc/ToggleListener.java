/*
 * Observes connectivity, reads the second event argument as the connected flag and passes it to
 * ToggleVisibilityRunnable on the main thread, where the page's views change.
 */
package flipboard.gui.toc;

import flipboard.service.FlipboardManager;
import flipboard.util.Observer;

final class ToggleListener implements Observer {
    final TOCPage page;

    ToggleListener(final TOCPage tocPage) {
        page = tocPage;
    }

    @Override
    public final void onEvent(final Object obj, final Object obj1, Object obj2) {
        Boolean connected = (Boolean)obj1;
        FlipboardManager.instance.runOnMainThread(new ToggleVisibilityRunnable(this, connected));
    }
}
