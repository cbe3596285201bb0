/*
 * Wraps one ItemCallbacks so its refresh can be posted and run later; run only calls refresh on
 * the stored view.
 */
package flipboard.gui.section;

import flipboard.gui.item.ItemCallbacks;

final class AdViewRefreshTask implements Runnable {
    final ItemCallbacks adView;
    final SectionFragment fragment;

    AdViewRefreshTask(SectionFragment fragment, ItemCallbacks adView) {
        this.fragment = fragment;
        this.adView = adView;
    }

    @Override
    public final void run() {
        this.adView.refresh();
    }
}
