/*
 * Returns true only for ACTION_MOVE, so drags on the attached view are consumed while taps and
 * other actions pass through to normal handling.
 */
package flipboard.gui.item;

import android.view.MotionEvent;
import android.view.View;

final class FlipmagTouchListener implements View.OnTouchListener {
    final FlipmagDetailViewTablet view;

    FlipmagTouchListener(FlipmagDetailViewTablet view) {
        this.view = view;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        return event.getAction() == MotionEvent.ACTION_MOVE;
    }
}
