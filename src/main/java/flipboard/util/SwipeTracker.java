package flipboard.util;

import android.util.DisplayMetrics;
import android.view.MotionEvent;

/**
 * Follows one touch gesture from its down event and tells when it has become a swipe back: a
 * mostly horizontal move to the right of at least a fifth of the screen width. Where the app does
 * not turn to landscape, the distance is taken from the shorter side, so it stays the same when
 * the screen is turned.
 */
public class SwipeTracker {
    private static final float MIN_DISTANCE_FRACTION = 0.2f;

    private final float downX;
    private final float downY;
    private final boolean swipeBackEnabled;
    private final float minDistance;
    public boolean swiping;

    public SwipeTracker(MotionEvent down, boolean allowLandscape, boolean swipeBackEnabled) {
        this.downX = down.getRawX();
        this.downY = down.getRawY();
        this.swipeBackEnabled = swipeBackEnabled;
        DisplayMetrics metrics = AndroidUtil.displayMetrics;
        float width = metrics != null ? metrics.widthPixels : 480;
        if (!allowLandscape && metrics != null) {
            width = Math.min(metrics.widthPixels, metrics.heightPixels);
        }
        this.minDistance = width * MIN_DISTANCE_FRACTION;
    }

    /** True once the move makes the gesture a swipe back; swiping stays set from then on. */
    public boolean detectSwipeBack(MotionEvent move) {
        if (!swipeBackEnabled) {
            return false;
        }
        float dx = move.getRawX() - downX;
        float dy = Math.abs(move.getRawY() - downY);
        if (dx >= minDistance && dx > 2 * dy) {
            swiping = true;
        }
        return swiping;
    }
}
