package flipboard.service;

import android.content.Context;

import java.util.List;

/**
 * Fetches the commentary (activity counts) of a list of item ids for the current user.
 */
final class DataFetcher {
    final Context context;

    DataFetcher(Context context) {
        this.context = context;
    }

    final void fetch(List ids, DataCallback callback) {
        FlipboardManager manager = FlipboardManager.instance;
        manager.getSelf().fetchCommentary(manager.getUser(), ids, callback);
    }
}
