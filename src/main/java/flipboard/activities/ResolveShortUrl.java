/*
 * Main-thread check that an uploaded image's short url is one the compose screen reserved. On a
 * match the entry is consumed and the attachment upload continues; otherwise the error path runs.
 */
package flipboard.activities;

import flipboard.json.ApiResponse;
import flipboard.service.CompletionListener;

final class ResolveShortUrl implements Runnable {
    final CompletionListener callback;
    final ImageUploadCallback parent;
    final ApiResponse result;

    ResolveShortUrl(ImageUploadCallback parent, ApiResponse result, CompletionListener callback) {
        this.parent = parent;
        this.result = result;
        this.callback = callback;
    }

    @Override
    public final void run() {
        String shortUrl = this.result.getString("result");
        // remove both tests for and consumes the mapping stored by StoreReservedUrl, so the same
        // short url cannot match twice.
        if ((this.parent.activity.imagePaths == null)
                || (this.parent.activity.imagePaths.remove(shortUrl) == null)) {

            this.parent.onError("got unexpected short url: " + shortUrl);
        } else {
            this.parent.activity.uploadAttachment(this.callback, this.parent.callback);
        }
    }
}
