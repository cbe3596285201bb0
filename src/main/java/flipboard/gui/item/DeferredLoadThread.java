/*
 * Waits on layoutLock until the FlipmagDetailView is laid out, then injects page state for the
 * url, unless the view detached first.
 */
package flipboard.gui.item;

import flipboard.util.Log;

final class DeferredLoadThread extends Thread {
    final FlipmagDetailView view;
    final String url;

    DeferredLoadThread(FlipmagDetailView view, String name, String url) {
        super(name);
        this.view = view;
        this.url = url;
    }

    @Override
    public final void run() {
        synchronized (view.layoutLock) {
            // Wait until the view is laid out or detached
            while (!view.laidOut && view.attached) {
                try {
                    // Releases layoutLock while waiting; the loop re-checks only after a notify on
                    // that lock or an interrupt, which is logged and waited through.
                    view.layoutLock.wait();
                } catch (InterruptedException ex) {
                    Log.main.error(ex);
                }
            }

            if (view.attached) {
                view.injectPageState(url);
            }
        }
    }
}
