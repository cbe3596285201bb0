/*
 * Main-thread update of the drawer search status: sets the status text and shows or hides the
 * progress indicator according to the visible flag.
 */
package flipboard.activities;

import android.view.View;

import flipboard.app.AppIds;
import flipboard.gui.TextTarget;

final class SetSearchText implements Runnable {
    final ContentDrawerActivity activity;
    final String text;
    final boolean visible;

    SetSearchText(ContentDrawerActivity activity, String text, boolean visible) {
        this.activity = activity;
        this.text = text;
        this.visible = visible;
    }

    @Override
    public final void run() {
        ((TextTarget) this.activity.drawerFlipper.findViewById(AppIds.search_status_text)).setText(this.text);
        // GONE rather than INVISIBLE, so the hidden indicator takes no space.
        this.activity.drawerFlipper.findViewById(AppIds.search_progress).setVisibility(this.visible ? View.VISIBLE : View.GONE);
    }
}
