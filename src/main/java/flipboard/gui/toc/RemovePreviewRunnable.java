/*
 * Detaches a preview that was hidden earlier: stops its animation, removes it from the page's
 * children and from the page's previews list, so measure and layout stop placing it.
 */
package flipboard.gui.toc;

import flipboard.samsung.spen.TOCSectionPreview;

final class RemovePreviewRunnable implements Runnable {
    final TOCPage page;
    final TOCSectionPreview preview;

    RemovePreviewRunnable(final TOCPage tocPage, final TOCSectionPreview oldPreview) {
        page = tocPage;
        preview = oldPreview;
    }

    @Override
    public final void run() {
        preview.clearAnimation();
        page.removeView(preview);
        page.previews.remove(preview);
    }
}
