/*
 * Removes a FlipmagDetailView's loading view from layout; GONE frees its space, unlike INVISIBLE.
 */
package flipboard.gui.item;

import android.view.View;

final class HideBannerRunnable implements Runnable {
    final FlipmagDetailView owner;

    HideBannerRunnable(FlipmagDetailView owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.loadingView.setVisibility(View.GONE);
    }
}
