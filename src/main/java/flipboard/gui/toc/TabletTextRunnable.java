package flipboard.gui.toc;

/**
 * When run, copies the tablet page's summaryText into titleView2.
 */
final class TabletTextRunnable implements Runnable {
    final TOCCoverStoryPageTablet tablet;

    TabletTextRunnable(final TOCCoverStoryPageTablet tabletPage) {
        tablet = tabletPage;
    }

    @Override
    public final void run() {
        tablet.titleView2.setText(tablet.summaryText);
    }
}
