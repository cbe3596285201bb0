/*
 * Watches the download of the ad-manager script that AdManager.onSizeChanged starts when the
 * local-script preference is set. On Ready it passes the body to loadAdManager. On Ready, Failed
 * or NotFound it detaches and closes the request; other states leave it attached so later events
 * still arrive.
 */
package flipboard.service;

import java.io.IOException;

import flipboard.io.FetchState;
import flipboard.io.ImageObserver;
import flipboard.io.ImageRequest;
import flipboard.io.LoadResponse;
import flipboard.util.Log;

final class AdManagerDownloadListener extends ImageObserver {
        final AdManager owner;
        final String url;

        AdManagerDownloadListener(AdManager adsManager, String url) {
            super(100);
            this.owner = adsManager;
            this.url = url;
        }

        @Override
        public final void onEvent(Object upstreamObject, Object stateObject, Object responseObject) {
            ImageRequest imageRequest = (ImageRequest) upstreamObject;
            FetchState state = (FetchState) stateObject;
            LoadResponse response = (LoadResponse) responseObject;
            if (state == FetchState.Ready) {
                if (response != null) {
                    try {
                        imageRequest.prepare();
                        // A Ready event without a response skips loading but still closes the
                        // request; an IOException is logged and the request is closed as well.
                        owner.loadAdManager(response.getBody());
                    } catch (IOException e) {
                        Log.errorLogger.logError(e);
                    }
                }
                imageRequest.removeObserver(this);
                imageRequest.close();
            } else if (state == FetchState.Failed || state == FetchState.NotFound) {
                imageRequest.removeObserver(this);
                imageRequest.close();
            }
        }
    }
