/*
 * Background thread that defers injecting page settings into a tablet flipmag view until the view
 * has been laid out. It blocks on the view's shared lock and injects only if the view is still
 * attached once it wakes.
 */
package flipboard.gui.item;

import flipboard.util.Log;

final class TabletLoadThread extends Thread {
    final FlipmagDetailViewTablet tablet;
    final String url;

    TabletLoadThread(FlipmagDetailViewTablet tabletView, String name, String loadUrl) {
        super(name);
        tablet = tabletView;
        url = loadUrl;
    }

    @Override
    public final void run() {
        synchronized (tablet.lock) {
            // Rechecking in a loop covers spurious wakeups and exits early on detach; progress
            // depends on code that changes laidOut or attached notifying this lock.
            while (!tablet.laidOut && tablet.attached) {
                try {
                    tablet.lock.wait();
                } catch (InterruptedException e) {
                    Log.main.error(e);
                }
            }
            if (tablet.attached) {
                tablet.injectPageSettings(this.url);
            }
        }
    }
}
