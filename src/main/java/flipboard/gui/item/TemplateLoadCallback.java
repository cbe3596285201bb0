/*
 * Observes the network fetch of an overriding RSS template and passes its bytes to
 * RssDetailView.onTemplateLoaded once ready.
 */
package flipboard.gui.item;

import flipboard.io.FetchState;
import flipboard.io.ImageObserver;
import flipboard.io.ImageRequest;
import flipboard.io.LoadResponse;
import flipboard.util.Log;
import flipboard.util.Strings;

import java.io.IOException;

final class TemplateLoadCallback extends ImageObserver {
    final RssDetailView detailView;
    final String templateUrl;

    TemplateLoadCallback(RssDetailView detailView, String templateUrl) {
        super(100);
        this.detailView = detailView;
        this.templateUrl = templateUrl;
    }

    @Override
    public void onEvent(Object o, Object o2, Object o3) {
        ImageRequest request = (ImageRequest) o;
        FetchState fetchState = (FetchState) o2;
        LoadResponse response = (LoadResponse) o3;

        // Ready reads the body and hands it on. A read failure posts a toast naming the template
        // URL and logs the error.
        if (fetchState == FetchState.Ready) {
            try {
                detailView.onTemplateLoaded(request.getUrl(), response.readBytes());
            } catch (IOException e) {
                detailView.flipboardService.postToMain(new ShowToastRunnable(detailView,
                        Strings.format("downloading the local templated failed, is the url correct? %s", templateUrl)
                ));
                Log.main.error(e);
            }

            // Ready, Failed and NotFound end the observation: the observer detaches and the
            // request is released. Any other state is ignored, so the observer stays registered
            // for later events.
            request.removeObserver(this);
            request.release();
        } else if (fetchState == FetchState.Failed || fetchState == FetchState.NotFound) {
            // Failed and NotFound post the same toast without loading anything.
            detailView.flipboardService.postToMain(new ShowToastRunnable(detailView,
                    Strings.format("downloading the local templated failed, is the url correct? %s", templateUrl)
            ));

            request.removeObserver(this);
            request.release();
        }
    }
}
