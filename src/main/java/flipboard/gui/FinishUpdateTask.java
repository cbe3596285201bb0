/*
 * Refreshes the owner's adapter, then sets the owner's next-page token back to its
 * previousPageKey, without adding any items.
 */
package flipboard.gui;

final class FinishUpdateTask implements Runnable {
    final FeedLoadCallback owner;

    FinishUpdateTask(FeedLoadCallback paramFeedLoadCallback) {
        owner = paramFeedLoadCallback;
    }

    @Override
    public final void run() {
        owner.adapter.refresh();
        owner.pageState.nextPageToken = owner.previousPageKey;
    }
}
