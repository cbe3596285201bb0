package flipboard.gui;

import flipboard.model.PageResult;
import flipboard.service.FlipboardManager;
import flipboard.service.ItemListener;

import java.util.ArrayList;

/**
 * Receives one page of a content drawer list. The page's items go into the adapter and its next
 * page key into the drawer view (PageUpdateTask); on an error the key asked for is put back so
 * the page can be asked for again (FinishUpdateTask).
 */
final class FeedLoadCallback implements ItemListener {
    /** The drawer view whose next page key the answer updates. */
    final ContentDrawerView pageState;
    final ContentDrawerAdapter adapter;
    /** The key of the page asked for. */
    final String previousPageKey;

    FeedLoadCallback(ContentDrawerView contentDrawerView, ContentDrawerAdapter contentDrawerAdapter, String pageKey) {
        this.pageState = contentDrawerView;
        this.adapter = contentDrawerAdapter;
        this.previousPageKey = pageKey;
    }

    @Override
    public final void onResult(Object result) {
        PageResult page = (PageResult) result;
        if (page == null) {
            // No page: the list is complete.
            page = new PageResult();
            page.items = new ArrayList();
        }
        FlipboardManager.instance.postToMain(new PageUpdateTask(this, page));
    }

    @Override
    public final void onError(String message) {
        ContentDrawer.log.warning("drawer page %s failed: %s", previousPageKey, message);
        FlipboardManager.instance.postToMain(new FinishUpdateTask(this));
    }
}
