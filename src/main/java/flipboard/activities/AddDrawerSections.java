/*
 * Runnable that hands a section list, passed as a plain Object, to the phone drawer activity's
 * populateDrawer without removing the views already there.
 */
package flipboard.activities;

import java.util.List;

final class AddDrawerSections implements Runnable {
    final SectionsEventListener parent;
    final Object value;

    AddDrawerSections(SectionsEventListener parent, Object value) {
        this.parent = parent;
        this.value = value;
    }

    @Override
    public final void run() {
        this.parent.activity.populateDrawer((List) this.value);
    }
}
