/*
 * Receives a service response for one article URL and, when the response reports success and
 * carries a non-null sourceMagazineURL, stores that value in the view's pageStates map under the
 * URL. Writes are synchronized on the map itself; errors are ignored.
 */
package flipboard.gui.item;

import flipboard.json.ApiResponse;
import flipboard.service.ServiceCallback;

final class FlipmagMagazineCallback implements ServiceCallback {
    final FlipmagDetailViewTablet view;
    final String url;

    FlipmagMagazineCallback(FlipmagDetailViewTablet view, String url) {
        this.view = view;
        this.url = url;
    }

    @Override
    public final void onSuccess(ApiResponse result) {
        if (result.getBoolean("success")) {
            if (result.containsKey("sourceMagazineURL") && result.getString("sourceMagazineURL") != null) {
                synchronized (view.pageStates) {
                    view.pageStates.put(url, result.getString("sourceMagazineURL"));
                }
            }
        }
    }

    @Override
    public final void onError(String message) {
    }
}
