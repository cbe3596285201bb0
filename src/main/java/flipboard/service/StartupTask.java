package flipboard.service;

/**
 * Runs once on the background thread after the manager is built: the popular searches are
 * loaded and the stored rows of the user are counted.
 */
final class StartupTask implements Runnable {
    final FlipboardManager manager;

    StartupTask(FlipboardManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        manager.loadPopularSearches();
        manager.runCounts(manager.getUser());
    }
}
