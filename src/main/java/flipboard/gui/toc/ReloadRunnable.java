package flipboard.gui.toc;

/** Reloads the cover page's items on the UI thread. */
final class ReloadRunnable implements Runnable {
    final CoverPage page;

    ReloadRunnable(CoverPage page) {
        this.page = page;
    }

    @Override
    public final void run() {
        page.reloadItems();
    }
}
