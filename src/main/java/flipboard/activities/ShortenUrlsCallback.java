/*
 * Counts the outcomes of shortening a known number of urls for the compose screen. Each success
 * maps the long url to its short one through a posted task, and when the long url is the share url
 * it swaps it and redraws the preview. Every counted result posts ReportShortenFailures, and the
 * methods are synchronized so the counters stay consistent across callback threads.
 */
package flipboard.activities;

import android.widget.TextView;

import flipboard.json.ApiResponse;
import flipboard.service.CompletionListener;

final class ShortenUrlsCallback implements CompletionListener {
    final ComposeFragment activity;
    final TextView statusView;
    /**
     * Expected number of results; ReportShortenFailures compares succeeded plus failed against it.
     */
    final int total;
    private boolean cancelled;
    int failed;
    int succeeded;

    ShortenUrlsCallback(ComposeFragment activity, TextView statusView, int total) {
        this.activity = activity;
        this.statusView = statusView;
        this.total = total;
        this.cancelled = false;
        this.failed = 0;
        this.succeeded = 0;
    }

    @Override
    public final synchronized void onDone() {
        // After cancel, results are neither counted nor reported.
        this.cancelled = true;
    }

    @Override
    public final synchronized void onSuccess(ApiResponse response) {
        if (!this.cancelled) {
            this.succeeded = this.succeeded + 1;
            String longUrl = response.getObject("meta").getString("url");
            String shortUrl = response.getString("result");
            if (longUrl == null) {
                ComposeFragment.log.warning("Server gave us a null long url in the result, object: ", response);
                // a missing long url counts as a failure only
                this.succeeded = this.succeeded - 1;
                this.failed = this.failed + 1;
                notifyCompletion();
            } else {
                this.activity.flipboardService.postToMain(new ButtonClickListener(this, longUrl, shortUrl));
                // Only the url currently being shared is replaced, so later previews use the short
                // form.
                if (longUrl.equals(this.activity.shareUrl)) {
                    this.activity.shareUrl = shortUrl;
                    this.activity.flipboardService.postToMain(new RedrawShareView(this));
                }
                notifyCompletion();
            }
        }
    }

    @Override
    public final synchronized void onError(String message) {
        if (!this.cancelled) {
            this.failed++;
            notifyCompletion();
        }
    }

    private void notifyCompletion() {
        this.activity.flipboardService.postToMain(new ReportShortenFailures(this));
    }
}
