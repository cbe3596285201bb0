package flipboard.gui.flip;

/** The strip drawn at the top of the flip surface; shows whether the network is there. */
public final class FlipHeader {
    private final FlipRenderer renderer;
    private volatile boolean connected = true;

    FlipHeader(FlipRenderer renderer) {
        this.renderer = renderer;
    }

    public final void setConnected(boolean connected) {
        if (this.connected != connected) {
            this.connected = connected;
            renderer.requestRender(true);
        }
    }

    public final boolean isConnected() {
        return connected;
    }
}
