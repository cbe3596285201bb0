/*
 * Turns the server's answer to an item action into a toast. Both outcomes are moved to the main
 * thread with postToMain and show the toast only if the activity is still resumed, so an answer
 * that arrives after the user left the screen shows nothing. Failures are also logged.
 */
package flipboard.activities;

import flipboard.app.StringIds;
import flipboard.gui.MessageToast;
import flipboard.json.ApiResponse;
import flipboard.model.FeedItem;
import flipboard.service.ServiceCallback;

/**
 * Result of an item action sent to the server (read later, flip, report): a toast on the main
 * thread, naming the section on success.
 */
final class ItemActionResultCallback implements ServiceCallback {
    final FlipboardActivity activity;
    final String sectionTitle;
    final String sectionId;
    final FeedItem item;

    ItemActionResultCallback(FlipboardActivity activity, String sectionTitle, String sectionId, FeedItem item) {
        this.activity = activity;
        this.sectionTitle = sectionTitle;
        this.sectionId = sectionId;
        this.item = item;
    }

    @Override
    public void onSuccess(ApiResponse apiResponse) {
        // With a section titled "Tech" the toast reads "✓ Tech"; with no section title only the
        // check mark is shown.
        final String message = this.sectionTitle != null ? "\u2713 " + this.sectionTitle : "\u2713";
        this.activity.flipboardManager.postToMain(new Runnable() {
            public void run() {
                if (activity.resumed) {
                    MessageToast.showMessage(activity, message);
                }
            }
        });
    }

    @Override
    public void onError(final String msg) {
        // Logged at once on the calling thread; item must not be null here, while a null sectionId
        // is simply printed.
        FlipboardActivity.activityLog.warning("item action failed for %s in %s: %s", this.item.id, this.sectionId, msg);
        this.activity.flipboardManager.postToMain(new Runnable() {
            public void run() {
                if (activity.resumed) {
                    MessageToast.showMessage(activity, activity.getString(StringIds.error_message));
                }
            }
        });
    }
}
