/*
 * Watches the ads-metadata download and hands the result to the page script. On Ready with a body
 * and a live web view, the metadata text goes to FLDefaultAdManager.setAdsMetaDataInScript as a
 * quoted string and the manager is marked loaded; if the web view is gone, ads are released
 * instead. Every Ready, Failed or NotFound event ends with the observer detached and the request
 * closed, including the early returns, since the finally block runs on them.
 */
package flipboard.service;

import java.io.IOException;

import org.json.JSONObject;

import flipboard.io.FetchState;
import flipboard.io.ImageObserver;
import flipboard.io.ImageRequest;
import flipboard.io.LoadResponse;
import flipboard.util.Log;

final class AdsMetadataDownloadListener extends ImageObserver {
        final AdManager owner;
        final String url;

        AdsMetadataDownloadListener(AdManager adsManager, String url) {
            super(100);
            this.owner = adsManager;
            this.url = url;
        }

        @Override
        public final void onEvent(Object upstreamObject, Object stateObject, Object responseObject) {
            ImageRequest imageRequest = (ImageRequest) upstreamObject;
            FetchState state = (FetchState) stateObject;
            LoadResponse response = (LoadResponse) responseObject;
            if (state.equals(FetchState.Ready)) {
                try {
                    // A missing body is logged with the URL and nothing reaches the page.
                    if (response == null || response.getBody() == null) {
                        Log.errorLogger.logError("download failed for adsmetadata %s", url);
                        return;
                    } else {
                        // The web view is null after destroyWebView, so the metadata has nowhere
                        // to go.
                        if (owner.webView == null) {
                            owner.flipboardManager.releaseAds();
                            return;
                        } else {
                            String adsmetadata = new String(response.getBody());
                            // quoted so that quotes and backslashes in the data cannot break the script
                            String loadString =
                                    "javascript:FLDefaultAdManager.setAdsMetaDataInScript(" + JSONObject.quote(adsmetadata) + ");";
                            owner.webView.loadUrl(loadString);
                            // Marked loaded only after the metadata has been sent, so calls gated
                            // on loaded reach a page that has it.
                            owner.markLoaded();
                        }
                    }
                } catch (IOException e) {
                    AdManager.log.error(e);
                } finally {
                    imageRequest.removeObserver(this);
                    imageRequest.close();
                }
            } else if (state.equals(FetchState.Failed) || state.equals(FetchState.NotFound)) {
                imageRequest.removeObserver(this);
                imageRequest.close();
            }
        }
    }
