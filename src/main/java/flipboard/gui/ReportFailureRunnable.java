package flipboard.gui;

/**
 * The commentary could not be loaded after the retries: the list says so.
 */
final class ReportFailureRunnable implements Runnable {
    final CommentaryCallback callback;

    ReportFailureRunnable(CommentaryCallback commentaryCallback) {
        this.callback = commentaryCallback;
    }

    @Override
    public final void run() {
        callback.commentaryList.showFailure();
    }
}
