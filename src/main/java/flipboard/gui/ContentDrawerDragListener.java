package flipboard.gui;

import flipboard.model.DrawerItem;
import flipboard.service.FlipboardManager;

/**
 * Drag to reorder in an editing drawer list: the row picked up is marked while it is dragged, and
 * a drop moves the item in the adapter and the user's sections alike.
 */
final class ContentDrawerDragListener implements ResultListener {
    final ContentDrawerView view;

    ContentDrawerDragListener(ContentDrawerView contentDrawerView) {
        this.view = contentDrawerView;
    }

    /** The drag started on this item. */
    @Override
    public final void onSuccess(Object value) {
        ((DrawerItem) value).setVisible(true);
        view.listView.invalidateViews();
    }

    /** The drag of this item ended. */
    @Override
    public final void onUpdate(Object value) {
        ((DrawerItem) value).setVisible(false);
        view.listView.invalidateViews();
    }

    /** The row at from was dropped at to. */
    @Override
    public final void onProgress(int from, int to) {
        ContentDrawerAdapter adapter = view.adapter;
        if (from == to || from >= adapter.getCount() || to >= adapter.getCount()) {
            return;
        }
        DrawerItem item = adapter.getDrawerItem(from);
        adapter.remove(item);
        adapter.insert(to, item);
        FlipboardManager.instance.getUser().moveSection(from, to);
    }
}
