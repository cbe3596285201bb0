/*
 * A pull handle pinned to the negative-x, negative-y corner of its parent that swaps its arrow
 * rotation and label as pull progress crosses a fixed threshold.
 */
package flipboard.gui.flip;

import flipboard.app.StringIds;

public final class LeftPullHandle extends PullHandle {
    public static float THRESHOLD = 2.1415927f;

    public LeftPullHandle(AbstractFlipView widget, FlipRenderer renderer) {
        super(widget, renderer);
        this.setLabel(widget.getContext().getString(StringIds.leftHandleLabel));
    }

    @Override
    protected final void updateLayout() {
        super.updateLayout();
        // Coordinates are centred on the parent: width 400, inset 10 and handle width 40 give -200
        // + 10 + 20 = -170.
        this.pullX = this.parentWidth / -2.0f + this.inset + this.handleWidth / 2.0f;
        this.pullY = this.parentHeight / -2 + this.inset + this.handleHeight / 2.0f;
    }

    @Override
    protected final void onProgress(float progress) {
        super.onProgress(progress);
        if (this.labelEnabled) {
            if (progress < THRESHOLD) {
                // Checking the current rotation makes the swap, label change and toggle time
                // happen once per crossing, not on every progress update.
                if (rotation != 180.0f) {
                    rotation = 180.0f;
                    setLabel(host.getContext().getString(StringIds.leftHandleReleaseLabel));
                    this.lastToggleTime = System.currentTimeMillis();
                }
            } else if (rotation != 0.0f) {
                rotation = 0.0f;
                setLabel(host.getContext().getString(StringIds.leftHandleLabel));
                this.lastToggleTime = System.currentTimeMillis();
            }
        }
    }
}
