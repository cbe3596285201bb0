/*
 * Result of reserving a short url for an original url. A success is stored on the main thread by
 * StoreReservedUrl; a failure is logged and, if the host activity exists and is resumed, an error
 * dialog is posted.
 */
package flipboard.activities;

import flipboard.json.ApiResponse;
import flipboard.service.ServiceCallback;

final class ReserveUrlCallback implements ServiceCallback {
    final String url;
    final ComposeFragment activity;

    ReserveUrlCallback(ComposeFragment activity, String shortUrl) {
        this.activity = activity;
        url = shortUrl;
    }

    @Override
    public final void onSuccess(ApiResponse response) {
        activity.flipboardService.postToMain(new StoreReservedUrl(this, response));
    }

    @Override
    public final void onError(String message) {
        ComposeFragment.log.warning("reserve url failed: %s", message);
        FlipboardActivity flipboardActivity = (FlipboardActivity) this.activity.getActivity();
        // Checked on the callback thread, so a paused screen gets only the log entry.
        if ((flipboardActivity != null) && (flipboardActivity.resumed)) {
            this.activity.flipboardService.postToMain(new ShowReserveUrlError(this));
        }
    }
}
