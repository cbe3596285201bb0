/*
 * Hides the page's open preview unless the pointer hovers over it; with no preview open, nothing
 * happens.
 */
package flipboard.gui.toc;

final class ClearPreviewRunnable implements Runnable {
    final TOCPage page;

    ClearPreviewRunnable(final TOCPage tocPage) {
        page = tocPage;
    }

    @Override
    public final void run() {
        if (page.preview != null && !page.preview.isHovering()) {
            page.hidePreview();
        }
    }
}
