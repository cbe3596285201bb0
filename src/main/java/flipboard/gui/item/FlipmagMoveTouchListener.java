/*
 * Swallows drag moves on a FlipmagDetailView while letting other touch actions through.
 */
package flipboard.gui.item;

import android.view.MotionEvent;
import android.view.View;

final class FlipmagMoveTouchListener implements View.OnTouchListener {
    final FlipmagDetailView owner;

    FlipmagMoveTouchListener(FlipmagDetailView owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // Consumes move events
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            return true;
        }
        // False leaves taps, presses and releases to the view itself.
        return false;
    }
}
