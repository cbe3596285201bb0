package flipboard.activities;

/**
 * Scrolls the tablet's editable list back to its first item when run.
 */
final class TabletListScrollRunnable implements Runnable {
    final ContentDrawerTabletActivity activity;

    TabletListScrollRunnable(ContentDrawerTabletActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.editableList.setSelection(0);
    }
}
