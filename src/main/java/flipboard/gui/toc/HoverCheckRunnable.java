/*
 * When run, opens the page's preview for the view only if it is still hovered, so a hover that
 * ended meanwhile shows nothing.
 */
package flipboard.gui.toc;

import android.view.View;

final class HoverCheckRunnable implements Runnable {
    final TOCPage page;
    final View view;

    HoverCheckRunnable(final TOCPage tocPage, final View hoveredView) {
        page = tocPage;
        view = hoveredView;
    }

    @Override
    public final void run() {
        if (view.isHovered()) {
            page.showPreview(view);
        }
    }
}
