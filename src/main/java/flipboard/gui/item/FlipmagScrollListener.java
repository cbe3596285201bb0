package flipboard.gui.item;

import flipboard.app.FlipboardApplication;
import flipboard.gui.FLWebView;
import flipboard.gui.ScrollListener;

final class FlipmagScrollListener implements ScrollListener {
    final FlipmagDetailView owner;

    FlipmagScrollListener(FlipmagDetailView owner) {
        this.owner = owner;
    }

    /**
     * Ignored while drawing. The position is horizontal on tablets and vertical otherwise. For
     * example, page 2 with pageSize 500 gives 1000; a web view already at 1000 deactivates the
     * current flip page, so the live web view shows.
     */
    @Override
    public final void onScrollChanged(FLWebView webView, float x, float y) {
        if (!owner.drawing) {
            final int scrollPos = (int) (owner.currentPage * owner.pageSize);
            final int scrollStart = FlipboardApplication.instance.isTablet() ? owner.flipmagWebView.getScrollX() : owner.flipmagWebView.getScrollY();

            // The web view already sits at the current page
            if (scrollStart == scrollPos && owner.currentPage < owner.renderer.getPageCount()) {
                owner.renderer.getPage(owner.currentPage).setActive(false);
            }
        }
    }
}
