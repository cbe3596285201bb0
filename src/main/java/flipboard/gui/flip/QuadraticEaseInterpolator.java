/*
 * Maps animation time to progress with a quadratic rise that reaches 1.0 at 0.7, followed by a
 * parabola that dips and comes back.
 */
package flipboard.gui.flip;

import android.view.animation.Interpolator;

/**
 * Quadratic ease-in up to the split point, then a quadratic ease-out tail.
 */
public final class QuadraticEaseInterpolator implements Interpolator {
    private final float splitPoint;
    private final float tailOffset;

    public QuadraticEaseInterpolator() {
        this((byte) 0);
    }

    private QuadraticEaseInterpolator(byte unused) {
        this.splitPoint = 0.7f;
        this.tailOffset = (1.0f - this.splitPoint) / 2.0f;
    }

    @Override
    public final float getInterpolation(float input) {
        if (input < 0.7) {
            float tmp = input / this.splitPoint;
            return tmp * tmp;
        }
        // With tailOffset 0.15, input 0.7 gives 0.85 + 0.0225 / 0.15 = 1.0, input 0.85 gives 0.85,
        // and input 1.0 gives 1.0 again.
        return (float) (1.0f - this.tailOffset + Math.pow((input + -1.0f) + this.tailOffset, 2.0d) * (1.0f / this.tailOffset));
    }
}
