/*
 * Runnable that advances the cover page, skipped while it needs refresh.
 */
package flipboard.gui.toc;

final class ResetCoverTask implements Runnable {
    final CoverImageView cover;

    ResetCoverTask(CoverImageView cover) {
        this.cover = cover;
    }

    @Override
    public final void run() {
        if (!cover.page.needsRefresh) {
            cover.page.showNext();
        }
    }
}
