/*
 * Records the source magazine URL the service returns for a page url in
 * FlipmagDetailView.sourceMagazineUrls; errors are ignored.
 */
package flipboard.gui.item;

import flipboard.json.ApiResponse;
import flipboard.service.ServiceCallback;

final class MagazineInfoCallback implements ServiceCallback {
    final FlipmagDetailView owner;
    final String url;

    MagazineInfoCallback(FlipmagDetailView owner, String url) {
        this.owner = owner;
        this.url = url;
    }

    @Override
    public final void onSuccess(ApiResponse original) {
        // Stored only when success is true and the key holds a non-null string, e.g. url A with
        // sourceMagazineURL B maps A to B; the put holds the map's monitor.
        if (original.getBoolean("success") && original.containsKey("sourceMagazineURL") &&
                original.getString("sourceMagazineURL") != null) {
            synchronized (owner.sourceMagazineUrls) {
                owner.sourceMagazineUrls.put(url, original.getString("sourceMagazineURL"));
            }
        }
    }

    @Override
    public final void onError(String message) {
    }
}
