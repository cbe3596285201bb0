package flipboard.gui.item;

import android.view.MotionEvent;
import android.view.View;

/**
 * While touchBlocked is true (until the article has loaded), every touch is consumed before the view sees it.
 */
final class FlipmagDisabledTouchListener implements View.OnTouchListener {
    final FlipmagDetailView owner;

    FlipmagDisabledTouchListener(FlipmagDetailView owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        return owner.touchBlocked;
    }
}
