/*
 * Consumes every touch on the view while the tablet view's loaded flag is true, and lets touches
 * pass through otherwise.
 */
package flipboard.gui.item;

import android.view.MotionEvent;
import android.view.View;

final class TabletTouchListener implements View.OnTouchListener {
    final FlipmagDetailViewTablet tablet;

    TabletTouchListener(FlipmagDetailViewTablet tabletView) {
        tablet = tabletView;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionevent) {
        return tablet.loaded;
    }
}
