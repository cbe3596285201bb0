/*
 * Main-thread task posted by EmptySectionView.hideLoading that turns off the no-content view's
 * loading state.
 */
package flipboard.gui.section;

final class HideEmptyTask implements Runnable {
    final EmptySectionView page;

    HideEmptyTask(EmptySectionView emptySectionView) {
        this.page = emptySectionView;
    }

    @Override
    public final void run() {
        this.page.noContentView.setLoading(false);
    }
}
