package flipboard.gui.section;

import flipboard.gui.flip.FlipContainer;
import flipboard.util.AndroidUtil;

/**
 * Keeps currentViewIndex and the scrubber position in step with the flip view's current page.
 */
final class UpdatePositionTask implements Runnable {
    final SectionFragment fragment;

    UpdatePositionTask(SectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        FlipContainer flipView = this.fragment.getFlipView();
        // Does nothing when there is no flip view.
        if (flipView != null) {
            this.fragment.currentViewIndex = flipView.getCurrentPage();
            this.fragment.scrubber.setProgress(this.fragment.currentViewIndex);
            if (flipView.getPageView(this.fragment.currentViewIndex) instanceof StaticSectionPage) {
                // Hide the scrubber on ad pages (4 is View.INVISIBLE)
                this.fragment.scrubber.setVisibility(4);
            } else {
                // 0 is View.VISIBLE; non-ad pages show the scrubber again.
                AndroidUtil.setVisibility(this.fragment.scrubber, 0);
            }
        }
    }
}
