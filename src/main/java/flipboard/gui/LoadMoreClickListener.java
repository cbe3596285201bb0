package flipboard.gui;

import android.view.View;

import flipboard.service.FlipboardManager;

/**
 * The drawer's "load more" button: asks for the next page of the list, like scrolling to its end.
 */
final class LoadMoreClickListener implements View.OnClickListener {
    final ContentDrawerView view;

    LoadMoreClickListener(ContentDrawerView contentDrawerView) {
        this.view = contentDrawerView;
    }

    @Override
    public final void onClick(View v) {
        final String pageKey = view.nextPageToken;
        if (view.feedId == null || pageKey == null) {
            return;
        }
        // Cleared first, so a scroll to the end cannot ask for the same page again.
        view.nextPageToken = null;
        ContentDrawerAdapter adapter = view.adapter;
        adapter.showLoading();
        FlipboardManager manager = FlipboardManager.instance;
        manager.getSelf().fetchPage(manager.getUser(), manager.getConfigService(view.feedId), pageKey,
                new FeedLoadCallback(view, adapter, pageKey));
    }
}
