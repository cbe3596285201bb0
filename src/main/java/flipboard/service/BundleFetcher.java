package flipboard.service;

/**
 * Downloads a bundle URL for the current user.
 */
final class BundleFetcher {
    final FlipboardManager manager;

    BundleFetcher(FlipboardManager manager) {
        this.manager = manager;
    }

    final void fetch(String url, BundleDownloadCallback callback) {
        manager.getSelf().download(manager.getUser(), url, callback.getFile(), callback, false);
    }
}
