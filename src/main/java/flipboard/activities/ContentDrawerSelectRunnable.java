/*
 * Queued by ContentDrawerAdapter.selectPosition to scroll the category list and the editable list
 * after a selection.
 */
package flipboard.activities;

/**
 * Scrolls the category list to its selected position and the editable list to the given offset.
 */
final class ContentDrawerSelectRunnable implements Runnable {
    final ContentDrawerAdapter adapter;
    final int scrollOffset;

    ContentDrawerSelectRunnable(ContentDrawerAdapter adapter, int scrollOffset) {
        this.adapter = adapter;
        this.scrollOffset = scrollOffset;
    }

    @Override
    public final void run() {
        // The category list is scrolled only when its selected row lies outside the visible rows,
        // so a row already on screen does not jump.
        if (adapter.activity.categoryAdapter.selectedPosition <
                adapter.activity.categoryList.getFirstVisiblePosition() ||
                adapter.activity.categoryAdapter.selectedPosition >
                        adapter.activity.categoryList.getLastVisiblePosition()) {
            adapter.activity.categoryList
                    .setSelection(adapter.activity.categoryAdapter.selectedPosition);
        }
        // An offset of 0, as from selectItem and onItemClick, leaves the editable list in place;
        // with 10 rows and an offset of 3 it selects row 7.
        if (scrollOffset > 0) {
            adapter.activity.editableList.setSelection(
                            adapter.activity.editableList.getCount() - scrollOffset);
        }
    }
}
