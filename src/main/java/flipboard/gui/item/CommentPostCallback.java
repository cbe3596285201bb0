/*
 * Receives the result of posting a comment reply from SendCommentClickListener. Success is
 * ignored. An error hands a ShowErrorDialogRunnable to runOnMainThread, so the failure dialog is
 * built from UI code.
 */
package flipboard.gui.item;

import flipboard.json.ApiResponse;
import flipboard.service.FlipboardManager;
import flipboard.service.ServiceCallback;

final class CommentPostCallback implements ServiceCallback {
    final SendCommentClickListener clickListener;
    final FlipboardManager flipboardService;

    CommentPostCallback(SendCommentClickListener clickListener, FlipboardManager flipboardService) {
        this.clickListener = clickListener;
        this.flipboardService = flipboardService;
    }

    @Override
    public void onSuccess(ApiResponse response) {
    }

    @Override
    public void onError(String body) {
        flipboardService.runOnMainThread(new ShowErrorDialogRunnable(this));
    }
}
