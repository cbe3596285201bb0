package flipboard.activities;

final class ContentDrawerAdapterRefreshRunnable implements Runnable {
    final ContentDrawerServiceListener listener;

    ContentDrawerAdapterRefreshRunnable(ContentDrawerServiceListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        listener.adapter.notifyDataSetChanged();
        // Reapplies the stored selection so the panel shows the new items; skipped when the list
        // is empty.
        if (listener.adapter.items.size() > 0) {
            listener.adapter.selectItem(listener.adapter.selectedPosition);
        }
    }
}
