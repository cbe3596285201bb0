/*
 * A pull handle pinned to the positive-x, negative-y corner of its parent whose arrow rotation and
 * label swap when the reported angle goes above 1.0.
 */
package flipboard.gui.flip;

import flipboard.app.StringIds;

public final class RightPullHandle extends PullHandle {
    public static float THRESHOLD = 1.0f;

    public RightPullHandle(AbstractFlipView view, FlipRenderer r) {
        super(view, r);
        setLabel(view.getContext().getString(StringIds.rightHandleLabel));
    }

    @Override
    protected final void updateLayout() {
        super.updateLayout();

        // Mirrors the left handle: width 400, inset 10 and handle width 40 give 200 - 10 - 20 =
        // 170.
        this.pullX = this.parentWidth / 2.0f - this.inset - this.handleWidth / 2.0f;
        this.pullY = this.parentHeight / -2 + this.inset + this.handleHeight / 2.0f;
    }

    @Override
    public final void onAngleChanged(float progress) {
        super.onAngleChanged(progress);
        if (progress > THRESHOLD) {
            // Unlike the left handle there is no labelEnabled check here, and the rotation test
            // still limits each swap to one per crossing.
            if (rotation != 180.0f) {
                rotation = 180.0f;
                setLabel(host.getContext().getString(StringIds.rightHandleReleaseLabel));
                this.lastToggleTime = System.currentTimeMillis();
            }
        } else if (rotation != 0.0f) {
            rotation = 0.0f;
            setLabel(host.getContext().getString(StringIds.rightHandleLabel));
            this.lastToggleTime = System.currentTimeMillis();
        }
    }
}
