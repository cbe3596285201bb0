/*
 * Registers the drawer's footer view, divider and shadow view with the usage tracker, each under
 * its own fixed event name.
 */
package flipboard.gui;

import flipboard.service.UsageTracker;

final class TrackViewsTask implements Runnable {
    final ContentDrawerView drawer;

    TrackViewsTask(ContentDrawerView paramContentDrawerView) {
        drawer = paramContentDrawerView;
    }

    @Override
    public final void run() {
        UsageTracker.instance.register(drawer.footerView, "CGSearch");
        UsageTracker.instance.register(drawer.divider, "nanoCGCompose");
        UsageTracker.instance.register(drawer.shadowView, "contentGuideAccountButton");
    }
}
