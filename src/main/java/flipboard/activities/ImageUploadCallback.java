/*
 * Wraps the compose image upload: ResolveShortUrl resolves a success on the main thread, and a
 * failure is logged and shown as an error dialog. After onDone cancels, both kinds of result are
 * dropped.
 */
package flipboard.activities;

import flipboard.json.ApiResponse;
import flipboard.service.CompletionListener;
import flipboard.service.FlipboardManager;

final class ImageUploadCallback implements CompletionListener {
    final CompletionListener callback;
    private volatile boolean cancelled;
    final ComposeFragment activity;

    ImageUploadCallback(ComposeFragment activity, CompletionListener callback) {
        this.cancelled = false;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public final void onDone() {
        this.cancelled = true;
    }

    @Override
    public final void onSuccess(ApiResponse response) {
        if (!this.cancelled) {
            // Passes itself as the callback too, so a mismatched short url found in
            // ResolveShortUrl routes back into onError here.
            FlipboardManager.instance.postToMain(new ResolveShortUrl(this, response, this));
        }
    }

    @Override
    public final void onError(String message) {
        if (!this.cancelled) {
            ComposeFragment.log.warning("Uploading image failed: %s", message);
            FlipboardManager.instance.postToMain(new ShowImageUploadError(this));
        }
    }
}
