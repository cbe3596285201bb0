/*
 * Reports page views to the fragment's page service, using the currentViewIndex that
 * UpdatePositionTask keeps in step with the flip view.
 */
package flipboard.gui.section;

final class ScrollToItemTask implements Runnable {
    final SectionFragment fragment;
    final boolean fromRight;

    ScrollToItemTask(SectionFragment fragment, boolean fromRight) {
        this.fragment = fragment;
        this.fromRight = fromRight;
    }

    @Override
    public final void run() {
        // In flip state 0, the current page is reported as reached and, if it is a
        // StaticSectionPage, its ad is marked viewed; any other state reports passing the
        // neighbouring page instead.
        if (this.fragment.scrollView.getFlipState() == 0) {
            this.fragment.pageService.didFlipToPageIndex(this.fragment.currentViewIndex);
            if (this.fragment.scrollView.getPageView(this.fragment.currentViewIndex) instanceof StaticSectionPage) {
                this.fragment.pageService.markSectionAdViewed(((StaticSectionPage) this.fragment.scrollView.getPageView(this.fragment.currentViewIndex)).getPlayer());
            }
        } else {
            // fromRight picks the page before the current one, otherwise the page after; with
            // currentViewIndex 4 that is 3 or 5.
            this.fragment.pageService.didFlipPastPageIndex(this.fromRight ? this.fragment.currentViewIndex - 1 : this.fragment.currentViewIndex + 1);
        }
    }
}
