package flipboard.gui.toc;

/**
 * When run, copies the tablet page's summaryText into coverTitleView.
 */
final class TabletTextRunnable implements Runnable {
    final TOCCoverStoryPageTablet tablet;

    TabletTextRunnable(final TOCCoverStoryPageTablet tabletPage) {
        tablet = tabletPage;
    }

    @Override
    public final void run() {
        tablet.coverTitleView.setText(tablet.summaryText);
    }
}
