package flipboard.service;

import flipboard.model.SearchResultItem;

/**
 * Receives search results one item at a time, followed by onDone or onError.
 */
public interface SearchCallback {

    void onDone();

    void onItem(SearchResultItem sectionSearchResultItem);

    void onError(Throwable message);
}
