/*
 * Turns search service callbacks into drawer search events and passes itself with each one, so the
 * handler receives the listener that raised it. Errors are logged and reported as SEARCH_COMPLETE,
 * so a failed search still ends with that event.
 */
package flipboard.activities;

import flipboard.model.SearchResultItem;
import flipboard.service.SearchCallback;

final class SearchResultListener implements SearchCallback {
    final ContentDrawerActivity activity;
    final String query;

    SearchResultListener(ContentDrawerActivity activity, String query) {
        this.activity = activity;
        this.query = query;
    }

    @Override
    public final void onItem(SearchResultItem item) {
        this.activity.postSearchEvent(SearchEvent.SEARCH_ONE_RESULT, this, item);
    }

    @Override
    public final void onDone() {
        this.activity.postSearchEvent(SearchEvent.SEARCH_COMPLETE, this);
    }

    @Override
    public final void onError(Throwable error) {
        FlipboardActivity.activityLog.warning("search error: %s", error);
        this.activity.postSearchEvent(SearchEvent.SEARCH_COMPLETE, this);
    }
}
