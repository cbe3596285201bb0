package flipboard.service;

import flipboard.io.ImageRequest;

/**
 * One fetch of the ad manager's script: once the request is ready, the script is loaded into the
 * ad manager. cancel drops the fetch.
 */
final class AdsMetadataLoader {
    String url;
    private ImageRequest request;
    private AdManagerDownloadListener listener;

    final void start(ImageRequest request) {
        this.request = request;
        this.listener = new AdManagerDownloadListener(AdManager.instance, url);
        request.addObserver(listener);
    }

    final void cancel() {
        if (request != null) {
            request.removeObserver(listener);
            request.close();
            request = null;
        }
    }
}
