package flipboard.gui;

/** The section started loading (IN_PROGRESS): with no page to show yet, the loading page shows. */
final class SectionProgressRunnable implements Runnable {
    final SectionView section;
    final Object arg;

    SectionProgressRunnable(SectionView section, Object arg) {
        this.section = section;
        this.arg = arg;
    }

    @Override
    public final void run() {
        if (section.pages.size() == 0) {
            section.emptyView.showLoading();
        }
    }
}
