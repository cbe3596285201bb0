/*
 * Keeps the fragment's current page index and scrubber in step with the flip view's current page,
 * and hides the scrubber on static pages.
 */
package flipboard.gui.section;

import android.view.View;

import flipboard.gui.flip.FlipContainer;
import flipboard.util.AndroidUtil;

final class UpdatePositionTask implements Runnable {
    final SectionFragment fragment;

    UpdatePositionTask(SectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        FlipContainer flipView = this.fragment.getFlipView();
        if (flipView != null) {
            // currentViewIndex is shared with ScrollToItemTask, which reads it to report page
            // views.
            this.fragment.currentViewIndex = flipView.getCurrentPage();
            this.fragment.scrubber.setProgress(this.fragment.currentViewIndex);
            // The page lookup uses the index just stored, so the visibility choice matches the
            // scrubber's progress.
            if (flipView.getPageView(this.fragment.currentViewIndex) instanceof StaticSectionPage) {
                // Hide the scrubber on ad pages
                this.fragment.scrubber.setVisibility(View.INVISIBLE);
            } else {
                // Non-ad pages show the scrubber again.
                AndroidUtil.setVisibility(this.fragment.scrubber, View.VISIBLE);
            }
        }
    }
}
