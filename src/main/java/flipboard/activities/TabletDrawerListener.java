/*
 * Receives drawer list events: onSuccess shows an item, onUpdate hides it, and onProgress moves
 * one.
 */
package flipboard.activities;

import flipboard.gui.ResultListener;
import flipboard.model.DrawerItem;
import flipboard.service.FlipboardManager;

/**
 * Shows, hides and moves items of the tablet drawer's editable list.
 */
final class TabletDrawerListener implements ResultListener {
    final ContentDrawerTabletActivity activity;

    TabletDrawerListener(ContentDrawerTabletActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSuccess(Object value) {
        ((DrawerItem) value).setVisible(true);
        // invalidateViews redraws the visible rows so the new visibility shows at once.
        activity.editableList.invalidateViews();
    }

    @Override
    public final void onUpdate(Object value) {
        ((DrawerItem) value).setVisible(false);
        activity.editableList.invalidateViews();
    }

    @Override
    public final void onProgress(int from, int to) {
        // A move to the same place, or one whose from or to lies past the adapter's count, is
        // ignored.
        if (from == to || from >= activity.adapter.getCount() || to >= activity.adapter.getCount()) {
            return;
        }
        // The item is removed and reinserted at the target, then the user's sections are moved by
        // the same indices so both orders match; moving 1 to 3 puts the item at index 3 in both.
        DrawerItem item = activity.adapter.getDrawerItem(from);
        activity.adapter.remove(item);
        activity.adapter.insert(to, item);
        FlipboardManager.instance.getUser().moveSection(from, to);
    }
}
