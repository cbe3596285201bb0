/*
 * Handles a top-level invalidation by clearing the drawer flipper back to its first child and then
 * repopulating it from the new section list.
 */
package flipboard.activities;

import java.util.List;

final class ReplaceDrawerSections implements Runnable {
    final SectionsEventListener parent;
    final Object value;

    ReplaceDrawerSections(SectionsEventListener parent, Object value) {
        this.parent = parent;
        this.value = value;
    }

    @Override
    public final void run() {
        // keep the first child and drop every section view after it
        if (this.parent.activity.drawerFlipper.getChildCount() > 1) {
            // With four children, removeViews(1, 3) leaves only child 0.
            this.parent.activity.drawerFlipper.removeViews(1, this.parent.activity.drawerFlipper.getChildCount() - 1);
            this.parent.activity.drawerFlipper.invalidate();
        }

        this.parent.activity.populateDrawer((List) this.value);
    }
}
