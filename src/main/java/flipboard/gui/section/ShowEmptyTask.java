/*
 * Main-thread task posted by EmptySectionView.showLoading that turns on the no-content view's
 * loading state.
 */
package flipboard.gui.section;

final class ShowEmptyTask implements Runnable {
    final EmptySectionView page;

    ShowEmptyTask(EmptySectionView emptySectionView) {
        this.page = emptySectionView;
    }

    @Override
    public final void run() {
        this.page.noContentView.setLoading(true);
    }
}
