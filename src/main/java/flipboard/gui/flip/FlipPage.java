package flipboard.gui.flip;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * One sheet of the flip stack. Sheet i shows the second half of page i on its front and the first
 * half of page i + 1 on its back; it turns around the middle of the view. The angle is PI while the
 * sheet lies on the second half (not turned) and 0 once it is turned over. The sheet's own texture
 * is the picture of page i. Sheets -1 and getPageCount() are the renderer's end sheets.
 *
 * The animation state moves on the UI thread (FlipRenderer.tick); the GL thread only reads it.
 */
public class FlipPage {
    /** Scale of the flip time, used by AbstractFlipView.flipToPage to count the animated steps. */
    public static float FRAME_SCALE = 1.0f;
    private static final float PI = (float) Math.PI;

    protected final AbstractFlipView host;
    protected final FlipRenderer renderer;

    public int index;
    public int pageNumber;
    public boolean created;
    public volatile boolean stale;
    public volatile boolean dirty;
    public boolean active;
    public boolean enabled = true;
    public boolean locked;
    public boolean finished = true;
    public volatile boolean renderRequested;
    public int frame;
    public int source;
    public volatile boolean bouncing;
    public boolean autoFlip;
    public boolean vertical;
    public boolean edgeEnabled;
    public volatile boolean releaseRequested;
    public volatile boolean textureReleased;
    public final int[] textures = new int[1];
    public float duration;
    public long startTime;

    // Size of the page and of its parent, and the page's top-left corner in the parent (pixels).
    int width, height, parentWidth, parentHeight;
    float x, y;

    volatile float angle = PI;
    private boolean held;
    private boolean animating;
    private FlipDirection direction;
    private boolean completes;
    private boolean willCompleteSent;
    private float fromAngle, toAngle;

    private PageBitmap pendingBitmap;
    private int frameCount;
    private int renderedCount;
    private String bitmapKey;

    private final FloatBuffer bufferA;
    private final FloatBuffer bufferB;

    public FlipPage(AbstractFlipView host, FlipRenderer renderer) {
        this.host = host;
        this.renderer = renderer;
        bufferA = newBuffer();
        bufferB = newBuffer();
    }

    static FloatBuffer newBuffer() {
        ByteBuffer b = ByteBuffer.allocateDirect(32);
        b.order(ByteOrder.nativeOrder());
        return b.asFloatBuffer();
    }

    /** Vertex positions (4 x/y pairs) filled by the renderer before each quad. */
    FloatBuffer getBufferA() {
        return bufferA;
    }

    /** Texture coordinates (4 u/v pairs) filled by the renderer before each quad. */
    FloatBuffer getBufferB() {
        return bufferB;
    }

    public void setup(boolean vertical, int width, int height, int parentWidth, int parentHeight, float x, float y) {
        this.vertical = vertical;
        this.width = width;
        this.height = height;
        this.parentWidth = parentWidth;
        this.parentHeight = parentHeight;
        this.x = x;
        this.y = y;
        renderRequested = true;
    }

    public final void setDimensions(boolean vertical, int width, int height, int parentWidth, int parentHeight, float x, float y) {
        setup(vertical, width, height, parentWidth, parentHeight, x, y);
    }

    public void setAngle(float angle) {
        this.angle = angle;
        renderRequested = true;
        // The end handle shows how far the last page is pulled.
        if (index == renderer.getPageCount() - 1 && renderer.getLastPage() instanceof PullHandle && renderer.getLastPage() != this) {
            ((PullHandle) renderer.getLastPage()).onProgress(angle);
        }
    }

    public final void setHeld(boolean held) {
        this.held = held;
        if (!held) {
            renderer.requestRender(true);
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /** Takes a new picture of the page; the GL thread makes it the texture (or it is dropped without GL). */
    public final void setBitmap(PageBitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        PageBitmap old;
        synchronized (this) {
            old = pendingBitmap;
            pendingBitmap = bitmap;
            bitmapKey = bitmap.bitmap.getWidth() + "x" + bitmap.bitmap.getHeight() + "@" + System.identityHashCode(bitmap.bitmap);
        }
        created = true;
        stale = false;
        dirty = false;
        releaseRequested = false;
        textureReleased = false;
        if (old != null) {
            recycle(old);
        }
        if (!renderer.hasSurface()) {
            // Nothing can take the picture: give the bitmap back to the pool at once.
            recycle(takeBitmap());
        }
        renderer.requestRender(true);
    }

    public final void setPageBitmap(PageBitmap bitmap) {
        setBitmap(bitmap);
    }

    final synchronized PageBitmap takeBitmap() {
        PageBitmap b = pendingBitmap;
        pendingBitmap = null;
        return b;
    }

    static void recycle(PageBitmap b) {
        if (b != null && !b.bitmap.isRecycled()) {
            if (ScreenshotPool.instance != null) {
                ScreenshotPool.instance.release(b);
            } else {
                b.bitmap.recycle();
            }
        }
    }

    /** An automatic turn (no finger): goes all the way in the direction, animated or at once. */
    public final void start(FlipDirection dir, boolean held, float velocity, int durationMs, boolean animated) {
        direction = dir;
        autoFlip = true;
        this.held = held;
        fromAngle = angle;
        toAngle = dir == FlipDirection.NEXT ? 0 : PI;
        completes = true;
        willCompleteSent = true;
        duration = animated ? durationMs * FRAME_SCALE : 0;
        startTime = System.currentTimeMillis();
        finished = false;
        animating = true;
        renderer.requestRender(true);
    }

    /** The finger let go: the sheet falls the way the velocity points (back at an end). */
    public final void finish(FlipDirection dir, float velocity) {
        direction = dir;
        autoFlip = false;
        if (velocity < 0) {
            toAngle = 0;
        } else if (velocity > 0) {
            toAngle = PI;
        } else {
            toAngle = angle < PI / 2 ? 0 : PI;
        }
        fromAngle = angle;
        completes = (dir == FlipDirection.NEXT) == (toAngle == 0);
        willCompleteSent = false;
        duration = Math.max(80f, Math.abs(toAngle - angle) / PI * 450f) * FRAME_SCALE;
        startTime = System.currentTimeMillis();
        finished = false;
        animating = true;
        renderer.requestRender(true);
    }

    final boolean isAnimating() {
        return animating;
    }

    /**
     * One animation step on the UI thread. Tells the host when a released sheet will complete
     * (flipTo), and when it settles (onFlipComplete, onPageSettled).
     * @return true while the sheet still moves
     */
    final boolean step(long now) {
        if (!animating || held) {
            return false;
        }
        float t = duration <= 0 ? 1f : (now - startTime) / duration;
        if (t > 1f) {
            t = 1f;
        }
        float eased = 1f - (1f - t) * (1f - t);
        angle = fromAngle + (toAngle - fromAngle) * eased;
        frameCount++;
        if (!willCompleteSent && completes && (t >= 1f || (toAngle == 0 ? angle < PI / 2 : angle > PI / 2))) {
            willCompleteSent = true;
            host.flipTo(direction);
        }
        if (t < 1f) {
            return true;
        }
        animating = false;
        setAngle(toAngle);
        finished = true;
        if (active) {
            active = false;
            if (completes) {
                host.onFlipComplete(direction);
            }
            host.onPageSettled();
        }
        return false;
    }

    void onRendered() {
        renderedCount++;
        renderRequested = false;
    }

    public FlipPage getNext() {
        return renderer.getPage(index + 1);
    }

    public FlipPage getPrevious() {
        return renderer.getPage(index - 1);
    }

    public final String getBitmapKey() {
        return bitmapKey;
    }

    public String getName() {
        return getClass().getSimpleName() + "#" + index;
    }

    public final int getFrameCount() {
        return frameCount;
    }

    public final int getRenderedCount() {
        return renderedCount;
    }
}
