/*
 * Watches the section view's layout; when its width and height both change to new positive values,
 * it fetches the fragment's page service, reports the size to it and subscribes pages.
 */
package flipboard.gui.section;

import android.view.View;

final class SectionLayoutChangeListener implements View.OnLayoutChangeListener {
    final SectionFragment fragment;

    SectionLayoutChangeListener(SectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // newScrollX and newScrollY hold the view's new width and height.
        int newScrollX = right - left;
        int newScrollY = bottom - top;
        // Both dimensions must differ from the last recorded ones, so going from 800x600 to
        // 1024x600 is ignored.
        if (newScrollX > 0 && newScrollY > 0 && this.fragment.lastScrollX != newScrollX && this.fragment.lastScrollY != newScrollY) {
            // The size is recorded before the service is fetched, so if getAds returns null, the
            // same size will not trigger another attempt.
            this.fragment.lastScrollX = newScrollX;
            this.fragment.lastScrollY = newScrollY;
            this.fragment.pageService = this.fragment.flipboardManager.getAds();
            if (this.fragment.pageService != null) {
                // the first nonzero size starts the ad manager's download
                this.fragment.pageService.onSizeChanged(newScrollX, newScrollY);
                this.fragment.subscribePages();
            }
        }
    }
}
