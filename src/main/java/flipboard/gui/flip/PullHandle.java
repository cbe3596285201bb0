package flipboard.gui.flip;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * An end sheet of the flip stack that carries a label ("pull to refresh" and the like). It is drawn
 * where a page would be when the reader pulls past the first or the last page.
 */
public abstract class PullHandle extends FlipPage {
    public boolean labelEnabled;
    public float rotation;
    public long lastToggleTime;
    public float pullX, pullY;
    protected float inset;
    protected float handleWidth, handleHeight;
    private String label;
    private volatile boolean visible = true;
    private Bitmap labelBitmap;
    volatile boolean labelChanged;

    public PullHandle(AbstractFlipView host, FlipRenderer renderer) {
        super(host, renderer);
        float density = host.getResources().getDisplayMetrics().density;
        inset = 10 * density;
    }

    public final void setLabel(String label) {
        if (label == null ? this.label != null : !label.equals(this.label)) {
            this.label = label;
            updateLayout();
            labelChanged = true;
            renderer.requestRender(true);
        }
    }

    public final String getLabel() {
        return label;
    }

    /** Sizes the label box; subclasses place it (pullX/pullY, from the parent's centre). */
    protected void updateLayout() {
        Paint paint = labelPaint();
        handleWidth = label == null ? 0 : paint.measureText(label) + 2 * inset;
        handleHeight = -paint.ascent() + paint.descent() + 2 * inset;
    }

    private Paint labelPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(16 * host.getResources().getDisplayMetrics().density);
        return paint;
    }

    /** The label drawn into a bitmap for the GL thread (made again when the label changes). */
    final synchronized Bitmap getLabelBitmap() {
        if ((labelChanged || labelBitmap == null) && label != null && handleWidth >= 1 && handleHeight >= 1) {
            labelChanged = false;
            Bitmap b = Bitmap.createBitmap((int) handleWidth, (int) handleHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(b);
            canvas.drawColor(0xb0000000);
            Paint paint = labelPaint();
            canvas.drawText(label, inset, inset - paint.ascent(), paint);
            labelBitmap = b;
        }
        return labelBitmap;
    }

    @Override
    public void setup(boolean vertical, int width, int height, int parentWidth, int parentHeight, float x, float y) {
        super.setup(vertical, width, height, parentWidth, parentHeight, x, y);
        updateLayout();
    }

    @Override
    public void setAngle(float angle) {
        super.setAngle(angle);
        onAngleChanged(angle);
    }

    /** How far the last page is pulled over this handle (the angle of that page). */
    protected void onProgress(float progress) {
    }

    /** The angle of this handle changed (it is the sheet turned when pulling past the first page). */
    public void onAngleChanged(float progress) {
    }

    /** A handle is never counted as a turning page: active switches its label and its edge action. */
    @Override
    public void setActive(boolean active) {
        labelEnabled = active;
        edgeEnabled = active;
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
        renderer.requestRender(true);
    }

    public final boolean isVisible() {
        return visible;
    }
}
