package flipboard.activities;

/**
 * Scrolls the editable list back to its first item.
 */
final class ContentDrawerResetSelectionRunnable implements Runnable {
    final ContentDrawerAdapter adapter;

    ContentDrawerResetSelectionRunnable(ContentDrawerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void run() {
        // Unlike scrollTo, setSelection moves to the first adapter row rather than to a pixel
        // offset.
        adapter.activity.editableList.setSelection(0);
    }
}
