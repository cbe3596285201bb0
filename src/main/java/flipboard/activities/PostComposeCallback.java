/*
 * Completion listener for sending a compose message. A success posts FinishComposeSuccess and a
 * failure logs and posts ShowComposeError, both to the main thread; after onDone marks it
 * cancelled, results are ignored.
 */
package flipboard.activities;

import flipboard.json.ApiResponse;
import flipboard.service.CompletionListener;

final class PostComposeCallback implements CompletionListener {
    /**
     * volatile because onDone and the result callbacks can run on different threads; the flag is
     * checked before posting, not inside the posted task.
     */
    volatile boolean cancelled;
    final ComposeFragment activity;

    PostComposeCallback(ComposeFragment activity) {
        this.cancelled = false;
        this.activity = activity;
    }

    @Override
    public final void onDone() {
        this.cancelled = true;
    }

    @Override
    public final void onSuccess(final ApiResponse object) {
        if (!this.cancelled) {
            this.activity.flipboardService.postToMain(new FinishComposeSuccess(this));
        }
    }

    @Override
    public final void onError(final String message) {
        if (!this.cancelled) {
            ComposeFragment.log.warning("Sending message failed: %s", message);
            this.activity.flipboardService.postToMain(new ShowComposeError(this));
        }
    }
}
