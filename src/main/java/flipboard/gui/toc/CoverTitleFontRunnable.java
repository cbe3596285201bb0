/*
 * When run, applies the cover page's title typeface from its PageStyle to one text view, reading
 * the style only at that moment.
 */
package flipboard.gui.toc;

import flipboard.gui.FLStaticTextView;

final class CoverTitleFontRunnable implements Runnable {
    final TOCCoverPage page;
    final FLStaticTextView view;

    CoverTitleFontRunnable(final TOCCoverPage coverPage, final FLStaticTextView flStaticTextView) {
        page = coverPage;
        view = flStaticTextView;
    }

    @Override
    public final void run() {
        view.setTypeface(page.style.titleTypeface);
    }
}
