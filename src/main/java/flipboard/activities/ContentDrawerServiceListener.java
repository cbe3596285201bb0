package flipboard.activities;

import java.util.List;

import flipboard.service.FlipboardManager;
import flipboard.service.ManagerEvent;
import flipboard.util.Observer;

/**
 * Reloads the drawer's items when the top-level list is invalidated.
 */
final class ContentDrawerServiceListener implements Observer {
    final ContentDrawerAdapter adapter;

    final ContentDrawerTabletActivity activity;

    ContentDrawerServiceListener(ContentDrawerAdapter adapter, ContentDrawerTabletActivity activity) {
        this.adapter = adapter;
        this.activity = activity;
    }

    @Override
    public final void onEvent(Object obj, Object arg0, Object arg1) {
        ManagerEvent event = (ManagerEvent) arg0;
        // Only TOPLEVEL_INVALIDATED is handled, and arg1 then holds the new item list.
        if (event == ManagerEvent.TOPLEVEL_INVALIDATED) {
            // A null list leaves the drawer empty. Items are replaced on the UI thread, just before
            // notifyDataSetChanged.
            FlipboardManager.instance.postToMain(new ContentDrawerAdapterRefreshRunnable(this, (List) arg1));
        }
    }
}
