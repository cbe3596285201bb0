package flipboard.activities;

import flipboard.gui.ContentDrawerView;

/**
 * Scrolls the drawer's list back to the top.
 */
final class ContentDrawerScrollRunnable implements Runnable {
    final ContentDrawerPhoneActivity activity;
    final ContentDrawerView view;

    ContentDrawerScrollRunnable(ContentDrawerPhoneActivity activity, ContentDrawerView view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public final void run() {
        // This moves the list's selection to the first item, returning the list to the top.
        view.listView.setSelection(0);
    }
}
