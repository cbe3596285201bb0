package flipboard.gui;

/** Flips to the page, if it still holds the same SectionPage. */
final class ScrollToPageRunnable implements Runnable {
    final SectionView section;
    final int page;
    final SectionPage sectionPage;

    ScrollToPageRunnable(SectionView section, int page, SectionPage sectionPage) {
        this.section = section;
        this.page = page;
        this.sectionPage = sectionPage;
    }

    @Override
    public final void run() {
        if (page < section.pages.size() && section.pages.get(page) == sectionPage) {
            section.scrollToPage(page);
        }
    }
}
