/*
 * Runs on the UI thread to swap the adapter's items for the list from a TOPLEVEL_INVALIDATED event
 * and redraw them.
 */
package flipboard.activities;

import java.util.List;

final class ContentDrawerAdapterRefreshRunnable implements Runnable {
    final ContentDrawerServiceListener listener;
    final List list;

    ContentDrawerAdapterRefreshRunnable(ContentDrawerServiceListener listener, List list) {
        this.listener = listener;
        this.list = list;
    }

    @Override
    public final void run() {
        listener.adapter.items.clear();
        if (list != null) {
            listener.adapter.items.addAll(list);
        }
        listener.adapter.notifyDataSetChanged();
        // Reselecting reapplies the stored position to the new items; when the list is now shorter
        // than that position, selectPosition only repaints.
        if (listener.adapter.items.size() > 0) {
            listener.adapter.selectItem(listener.adapter.selectedPosition);
        }
    }
}
