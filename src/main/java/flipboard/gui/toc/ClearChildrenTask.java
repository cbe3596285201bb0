/*
 * Removes the children of the cover page's container, oldest first, until only the last one is
 * left, stopping each one's animation and hiding it before removal.
 */
package flipboard.gui.toc;

import android.view.View;

final class ClearChildrenTask implements Runnable {
    final FadeListener listener;

    ClearChildrenTask(FadeListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        while (true) {
            int numChildren = listener.cover.page.pageContainer.getChildCount();
            // With one child or none nothing is removed; index 0 is taken each pass, so the child
            // at the highest index survives.
            if (numChildren <= 1) break;
            View title = listener.cover.page.pageContainer.getChildAt(0);
            title.clearAnimation();
            title.setVisibility(View.INVISIBLE);
            listener.cover.page.pageContainer.removeView(title);
        }
    }
}
