package flipboard.service;

/**
 * Reloads the ads of the current section when the app comes back to the foreground.
 */
final class DelayedAdsTask implements Runnable {
    final FlipboardManager manager;

    DelayedAdsTask(FlipboardManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        AdManager ads = manager.adManager;
        if (ads != null) {
            ads.reloadSectionAds();
        }
    }
}
