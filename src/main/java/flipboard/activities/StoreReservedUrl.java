/*
 * Main-thread handling of a reserved short url: makes it the compose share url, records the
 * original url behind it, and refreshes the compose view.
 */
package flipboard.activities;

import android.view.View;
import android.widget.TextView;

import flipboard.app.AppIds;
import flipboard.json.ApiResponse;

import java.util.HashMap;

final class StoreReservedUrl implements Runnable {
    final ReserveUrlCallback parent;
    final ApiResponse result;

    StoreReservedUrl(ReserveUrlCallback parent, ApiResponse result) {
        this.parent = parent;
        this.result = result;
    }

    @Override
    public final void run() {
        this.parent.activity.shareUrl = this.result.getString("result");
        if (this.parent.activity.imagePaths == null) {
            this.parent.activity.imagePaths = new HashMap<String, String>();
        }
        // Keyed by short url with the original url as value; ResolveShortUrl later removes this
        // entry to confirm an upload's short url.
        this.parent.activity.imagePaths.put(this.parent.activity.shareUrl, this.parent.url);
        View view = this.parent.activity.getView();
        // With no view the mapping is still kept; only the preview, spinner and text updates are
        // skipped.
        if (view != null) {
            this.parent.activity.updateLinkPreview(view);
            view.findViewById(AppIds.reserve_url_progress).setVisibility(View.GONE);
            TextView composeText = (TextView) view.findViewById(AppIds.compose_text);
            // only Twitter gets the reserved short url appended to the message text
            if ("twitter".equals(this.parent.activity.serviceId)) {
                composeText.append(" " + this.parent.activity.shareUrl);
            }
        }
    }
}
