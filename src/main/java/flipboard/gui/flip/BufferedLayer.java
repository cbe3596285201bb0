/*
 * A flip page whose next and previous pages are set by its owner, tied to a host container, and
 * whose animation timing can be restarted. Every instance hands back the same two static float
 * buffers.
 */
package flipboard.gui.flip;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public final class BufferedLayer extends FlipPage {
    /**
     * Shared by all instances, so data written through one layer's buffer is seen by every other
     * layer.
     */
    protected static final FloatBuffer scratchBufferA;
    protected static final FloatBuffer scratchBufferB;

    private FlipPage next;
    final FlippingContainer host;
    public Boolean enabled;
    private FlipPage previous;

    static {
        // 32 bytes hold eight floats, laid out in the device's native byte order.
        ByteBuffer temp = ByteBuffer.allocateDirect(32);
        temp.order(ByteOrder.nativeOrder());
        scratchBufferA = temp.asFloatBuffer();
        ByteBuffer temp2 = ByteBuffer.allocateDirect(32);
        temp2.order(ByteOrder.nativeOrder());
        scratchBufferB = temp2.asFloatBuffer();
    }

    public BufferedLayer(AbstractFlipView view, FlipRenderer renderer, FlippingContainer tLayer) {
        super(view, renderer);
        this.host = tLayer;
    }

    public final void setNext(FlipPage cPage) {
        this.next = cPage;
    }

    public final void setPrevious(FlipPage cPage) {
        this.previous = cPage;
    }

    @Override
    public final FlipPage getNext() {
        return this.next;
    }

    @Override
    public final FlipPage getPrevious() {
        return this.previous;
    }

    public final void restart() {
        // The duration is paired with a start time from the millisecond wall clock.
        this.duration = 800.0f;
        this.startTime = System.currentTimeMillis();
    }

    @Override
    final FloatBuffer getBufferA() {
        return scratchBufferA;
    }

    @Override
    final FloatBuffer getBufferB() {
        return scratchBufferB;
    }
}
