/*
 * When run, applies the title typeface from the tablet cover story page's PageStyle to one text
 * view, reading the style only at that moment.
 */
package flipboard.gui.toc;

import flipboard.gui.FLStaticTextView;

final class TabletTitleFontRunnable implements Runnable {
    final TOCCoverStoryPageTablet tablet;
    final FLStaticTextView view;

    TabletTitleFontRunnable(final TOCCoverStoryPageTablet tabletPage, final FLStaticTextView flStaticTextView) {
        tablet = tabletPage;
        view = flStaticTextView;
    }

    @Override
    public final void run() {
        view.setTypeface(tablet.style.titleTypeface);
    }
}
