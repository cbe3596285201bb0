/*
 * Draws a bitmap inside the view, fitted or cropped around a focus point, and keeps a second
 * handle that is what actually gets drawn. setImage releases the old pair and calls
 * scheduleScaling, which either posts the ready handle or queues a ScaleTask through ImageLoader.
 * prepareScaledBitmap, also called from onDraw, computes the source and destination rectangles and
 * builds the drawn handle. Ready bitmaps reach the owning FLImageView through postBitmapDisplay
 * and ImageSetTask, at most once per setImage call, and detaching releases both bitmaps.
 */
package flipboard.gui;

import android.animation.TimeInterpolator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import flipboard.io.ImageLoader;
import flipboard.service.FlipboardManager;
import flipboard.util.AndroidUtil;
import flipboard.util.Strings;
import flipboard.util.Log;

public final class ScaledImageView extends ContainerView implements ViewStateListener {
    public static Log log = Log.getLog("image");

    /**
     * Focus used when setImage gets none: centred horizontally and 30% down, so a FILL crop of a
     * tall image centres on a point 30% from its top.
     */
    static final PointF DEFAULT_FOCUS = new PointF(0.5f, 0.3f);
    final static Paint paint = new Paint();

    /**
     * bitmap is the source and scaledBitmap the handle onDraw draws, either a scaled copy or a
     * retained handle on the source; both are released on a new image and on detach, and the
     * scaled one also on a layout change.
     */
    flipboard.io.ImageError bitmap;
    flipboard.io.ImageError scaledBitmap;

    private Drawable placeholder;

    private boolean placeholderShown;
    boolean recycleOnDetach;
    private boolean animateOnLoad;
    /**
     * When set, onDraw draws nothing until the scaled bitmap is ready, then clears the flag and
     * may fade the view in.
     */
    private boolean animateIn;
    private PointF focus;
    /**
     * srcRect and dstRect are rebuilt by prepareScaledBitmap for onDraw and getUrl; cropRect is
     * where the whole source would lie in view coordinates.
     */
    private Rect srcRect;
    private RectF dstRect;
    private RectF cropRect;

    private Matrix transform;
    private RectF border;
    private Paint borderPaint;
    private Drawable overlay;

    private TimeInterpolator interpolator = new DecelerateInterpolator();
    /**
     * Turned off by disableScaling; prepareScaledBitmap then makes no copy and draws a retained
     * handle on the source.
     */
    private boolean scalingEnabled = true;

    private ScaleMode scaleMode = ScaleMode.FILL;

    private Point imageSize;

    /**
     * Integer.MIN_VALUE while detached; scheduleScaling queues a ScaleTask only for positions -4
     * to 6, and onDraw's early prepare and fade need 0.
     */
    protected int windowPosition = Integer.MIN_VALUE;
    private boolean scheduled;
    private FLImageView owner;

    static {
        paint.setFlags(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
    }

    public ScaledImageView(Context context, FLImageView owner) {
        super(context);
        this.owner = owner;
        setWillNotDraw(false);
    }

    public final void setAnimateOnLoad(boolean b) {
        this.animateOnLoad = b;
    }

    public final boolean isAnimateOnLoad() {
        return animateOnLoad;
    }

    /*
     * Recycle the bitmaps when the view is detached from its window.
     */
    public final void setRecycleOnDetach(boolean recycleOnDetach) {
        this.recycleOnDetach = recycleOnDetach;
    }

    public final void setScaleMode(ScaleMode scaleMode) {
        this.scaleMode = scaleMode;
    }

    public final ScaleMode getScaleMode() {
        return this.scaleMode;
    }

    public final void disableScaling() {
        this.scalingEnabled = false;
    }

    public final boolean isScalingEnabled() {
        return this.scalingEnabled;
    }

    public final synchronized void setTransform(Matrix transform) {
        // An identity matrix counts as null and an equal matrix is ignored, so a redraw is
        // requested only on a real change; a copy is stored, so later edits to the caller's matrix
        // have no effect.
        if (transform != null && transform.isIdentity()) {
            transform = null;
        }
        if (this.transform == transform) {
            return;
        } else if (this.transform != null && transform != null && this.transform.equals(transform)) {
            return;
        }
        this.transform = transform != null ? new Matrix(transform) : null;
        postInvalidate();
    }

    public final RectF getCropRect() {
        return this.cropRect;
    }

    public final synchronized void setPlaceholder(Drawable placeholder) {
        if (this.placeholder == placeholder) {
            return;
        }

        this.placeholder = placeholder;
        postInvalidate();
    }

    public final Drawable getPlaceholder() {
        return this.placeholder;
    }

    public final synchronized void setBorder(RectF rect, Paint paint) {
        if (this.border == rect && this.borderPaint == paint) {
            return;
        }

        this.border = rect;
        this.borderPaint = paint;
        postInvalidate();
    }

    public final void clear() {
        setImage(null, null, null);
    }

    public final void setImageResource(int resourceId) {
        setImage(ImageLoader.instance.fromResource(resourceId), null, null);
    }

    public final void setImageBitmap(Bitmap bitmap) {
        setImage(ImageLoader.instance.fromBitmap(bitmap), null, null);
    }

    public final synchronized void setImage(flipboard.io.ImageError bitmap, PointF focus, Point size) {
        FlipboardManager.instance.assertUiThread();

        // Passing the handle already set does nothing, which also keeps it from being released
        // below.
        if (this.bitmap == bitmap) {
            return;
        }

        // Release previous images
        if (this.bitmap != null) {
            this.bitmap.release();
            this.bitmap = null;
        }
        if (this.scaledBitmap != null) {
            this.scaledBitmap.release();
            this.scaledBitmap = null;
        }

        this.bitmap = bitmap;
        this.focus = focus != null ? focus : DEFAULT_FOCUS;
        // Without an explicit size the bitmap's own dimensions are used; with neither,
        // setImageSize ignores the null and the previous size stays.
        if (size == null && bitmap != null) {
            size = new Point(bitmap.getWidth(), bitmap.getHeight());
        }
        setImageSize(size);
        // Clearing scheduled lets postBitmapDisplay post once more for the new image.
        scheduled = false;
        scheduleScaling();
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = View.MeasureSpec.getSize(widthMeasureSpec);
        int h = View.MeasureSpec.getSize(heightMeasureSpec);
        final int wm = View.MeasureSpec.getMode(widthMeasureSpec);
        final int hm = View.MeasureSpec.getMode(heightMeasureSpec);

        // Find prescaled size
        if (imageSize != null && imageSize.x != 0 && imageSize.y != 0) {
            float imageAspect = (float) imageSize.x / imageSize.y;

            // Width fixed: height follows the aspect, capped by an AT_MOST limit. For example, a
            // 800x600 image, width exactly 400 and height at most 500 gives h2 = 300 and h =
            // min(500, 300) = 300.
            if (wm == View.MeasureSpec.EXACTLY) {
                int h2 = (int) (w / imageAspect);
                if (hm != View.MeasureSpec.EXACTLY) {
                    if (hm == View.MeasureSpec.AT_MOST) {
                        h = Math.min(h, h2);
                    } else {
                        h = h2;
                    }
                }
            } else if (wm == View.MeasureSpec.AT_MOST) {
                if (hm == View.MeasureSpec.EXACTLY) {
                    w = (int) Math.min(w, h * imageAspect);
                } else if (hm == View.MeasureSpec.AT_MOST) {
                    // Both limits loose: an image smaller than both keeps its own size, otherwise
                    // it shrinks by the larger ratio. For example, 800x600 within 400x400 gives
                    // scale = max(2, 1.5) = 2, so 400x300.
                    if (h > imageSize.y && w > imageSize.x) {
                        w = imageSize.x;
                        h = imageSize.y;
                    } else {
                        float scale = Math.max((float) imageSize.x / w, (float) imageSize.y / h);
                        w = (int) (imageSize.x / scale);
                        h = (int) (imageSize.y / scale);
                    }
                } else {
                    h = (int) (w / imageAspect);
                }
            } else {
                // Width unspecified: the height is exact, capped at the image height or set to it,
                // and the width follows from the aspect.
                if (hm != View.MeasureSpec.EXACTLY) {
                    if (hm == View.MeasureSpec.AT_MOST) {
                        h = Math.min(h, imageSize.y);
                    } else {
                        h = imageSize.y;
                    }
                }
                w = (int) (h * imageAspect);
            }

            setMeasuredDimension(w, h);
        } else {
            setMeasuredDimension(w, h);
        }
    }

    @Override
    protected final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // A changed frame makes the scaled handle's size wrong, so it is dropped and rebuilt
        // through onStateChanged, which schedules scaling when the view is visible.
        if (changed && this.scaledBitmap != null) {
            this.scaledBitmap.release();
            this.scaledBitmap = null;
        }
        if (changed && this.bitmap != null) {
            onStateChanged(AndroidUtil.isVisible(this), this.windowPosition);
        }
    }

    @Override
    protected final synchronized void onAttachedToWindow() {
        this.windowPosition = getWindowPosition();
        super.onAttachedToWindow();
    }

    @Override
    protected final synchronized void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Resetting first makes any queued ImageSetTask skip its bitmap.
        this.windowPosition = Integer.MIN_VALUE;

        if (this.scaledBitmap != null) {
            // Recycling through ImageLoader happens only when requested; the view's own references
            // are released either way.
            if (recycleOnDetach) {
                ImageLoader.instance.recycle(this.scaledBitmap);
            }
            this.scaledBitmap.release();
            this.scaledBitmap = null;
        }
        if (this.bitmap != null) {
            if (recycleOnDetach) {
                ImageLoader.instance.recycle(this.bitmap);
            }
            this.bitmap.release();
            this.bitmap = null;
        }
    }

    @Override
    public final synchronized void onStateChanged(boolean visible, int windowPosition) {
        // The position is stored even when hidden, so a later scheduleScaling checks the current
        // range.
        this.windowPosition = windowPosition;
        if (visible) {
            scheduleScaling();
        }
    }

    /**
     * Returns the existing scaled handle if there is one, or null while there is no source or the
     * content area is empty. Otherwise it computes srcRect, dstRect and cropRect for the scale
     * mode, may cut or downscale a copy, falls back to a retained handle on the source, and posts
     * the source for display.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    final synchronized flipboard.io.ImageError prepareScaledBitmap() {
        if (this.bitmap != null && this.scaledBitmap == null) {
            // Scale the bitmap
            int pw = this.getPaddingLeft() + this.getPaddingRight();
            int pt = this.getPaddingTop() + this.getPaddingBottom();
            int dw = this.getWidth() - pw;
            int dh = this.getHeight() - pt;

            // A zero or negative content size, such as before the first layout, leaves
            // scaledBitmap null, so a later call tries again.
            if (dw > 0 && dh > 0) {
                int sw = this.bitmap.getWidth();
                int sh = this.bitmap.getHeight();

                srcRect = new Rect(0, 0, sw, sh);
                dstRect = new RectF(this.getPaddingLeft(), this.getPaddingTop(), this.getPaddingLeft() + dw, this.getPaddingTop()
                        + dh);

                switch (scaleMode) {
                    case FILL: {
                        float texAspect = (float) sw / sh;
                        float viewAspect = (float) dw / dh;

                        // Image wider than the view: full height kept, width cropped to the view's
                        // aspect around focus.x and clamped inside the image. For example, a
                        // 1000x500 source in a 300x300 area gives cropW = 500 and x = min(500, 500
                        // - 250) = 250, so columns 250 to 750.
                        if (texAspect > viewAspect) {
                            int cropW = dw * sh / dh;
                            int x = (int) Math.max(0f, Math.min(sw - cropW, (sw * focus.x) - (cropW / 2f)));
                            srcRect = new Rect(x, 0, x + cropW, sh);

                            // Continuing that example with the view height at 300/500 of the
                            // source: left = -250 * 300 / 500 = -150 and right = 750 * 300 / 500 =
                            // 450.
                            cropRect = new RectF(-srcRect.left * dh / sh, this.getPaddingTop(), (sw + -srcRect.left) * dh / sh,
                                    dh + this.getPaddingTop());
                        } else {
                            // Otherwise full width kept, height cropped around focus.y. For
                            // example, a 600x1200 source in a 300x300 area with the default focus
                            // gives cropH = 600 and y = 360 - 300 = 60, so rows 60 to 660.
                            int cropH = dh * sw / dw;
                            int y = (int) Math.max(0f, Math.min(sh - cropH, (sh * focus.y) - (cropH / 2f)));
                            srcRect = new Rect(0, y, sw, y + cropH);

                            cropRect = new RectF(this.getPaddingLeft(), -srcRect.top * dw / sw, this.getPaddingLeft() + dw,
                                    dw * (sh + -srcRect.top) / sw);
                        }

                        break;
                    }
                    case FIT: {
                        float texAspect = (float) sw / sh;
                        float viewAspect = (float) dw / dh;

                        // Image relatively narrower: it takes the full height and is centred
                        // horizontally. For example, 500x1000 in 400x400 gives scale 0.4, width
                        // 200 and leftPadding 100.
                        if (texAspect < viewAspect) {
                            float scale = dh / (float) sh;
                            int leftPadding = (dw - (int) (sw * scale)) / 2;
                            dstRect = new RectF(leftPadding, this.getPaddingTop(), leftPadding + scale * sw, this.getPaddingTop() + dh);
                        } else {
                            float scale = dw / (float) sw;
                            int topPadding = (dh - (int) (sh * scale)) / 2;
                            dstRect = new RectF(this.getPaddingLeft(), topPadding, this.getPaddingLeft() + dw, topPadding + scale * sh);
                        }
                        cropRect = new RectF(dstRect);
                        break;
                    }
                    default: {
                        break;
                    }
                }

                // When the crop is no wider than the target or the view is hardware accelerated, a
                // copy at scale 1 is cut only if the crop has more than 50000 pixels beyond the
                // target area; otherwise the crop is downscaled to the target width and srcRect is
                // reset to cover the copy.
                if (scalingEnabled) {
                    // With hardware acceleration the canvas does the downscaling
                    if (srcRect.width() <= dstRect.width()
                            || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && this.isHardwareAccelerated())) {
                        float cpuCycles = srcRect.width() * srcRect.height() - dstRect.width() * dstRect.height();
                        if (cpuCycles > 50000) {
                            this.bitmap = ImageLoader.instance.retain(this.bitmap);
                            this.scaledBitmap = this.bitmap.createScaled(srcRect, 1f);
                            srcRect = new Rect(0, 0, srcRect.width(), srcRect.height());
                        }
                    } else {
                        // Downscale to the size of dstRect
                        this.bitmap = ImageLoader.instance.retain(this.bitmap);
                        this.scaledBitmap = this.bitmap.createScaled(srcRect, dstRect.width() / srcRect.width());
                        if (scaledBitmap != null) {
                            srcRect = new Rect(0, 0, this.scaledBitmap.getWidth(), this.scaledBitmap.getHeight());
                        }
                    }
                }

                // When no copy was made (scaling off, a small crop or a null downscale), the drawn
                // handle is a retained reference to the source itself.
                if (this.scaledBitmap == null) {
                    this.scaledBitmap = ImageLoader.instance.retain(this.bitmap);
                }
                // The source, not the scaled handle, is posted; postBitmapDisplay ignores it
                // unless it is ready and nothing has been posted since setImage.
                postBitmapDisplay(this.bitmap);
                return this.scaledBitmap;
            }
        }

        return this.scaledBitmap;
    }

    private synchronized void scheduleScaling() {
        // Outside window positions -4 to 6, or with a ready scaled handle, no scaling is queued
        // and only a display post is tried, which does nothing for a null handle.
        if (windowPosition < -4 || windowPosition > 6 || scaledBitmap != null && scaledBitmap.isReady()) {
            postBitmapDisplay(scaledBitmap);
        } else {
            ImageLoader.instance.execute(new ScaleTask(this));
        }
    }

    public final boolean isBitmapReady() {
        return this.scaledBitmap != null && this.scaledBitmap.isReady();
    }

    @Override
    protected final synchronized void onDraw(Canvas canvas) {
        try {
            flipboard.io.ImageError scaledBitmap = prepareScaledBitmap();

            // Prepare an on-screen image right away instead of waiting for the scale task
            if (animateOnLoad) {
                if (windowPosition == 0 && scaledBitmap != null && !scaledBitmap.isReady()) {
                    scaledBitmap.prepare();
                    postBitmapDisplay(scaledBitmap);
                }
            }

            // Fade the image in once it is ready

            if (animateIn && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                // Returning here draws nothing at all, not even the background, until the image is
                // ready.
                if (scaledBitmap == null || !scaledBitmap.isReady()) {
                    return;
                }
                animateIn = false;

                // The fade runs only at window position 0 on a hardware canvas: this frame returns
                // with alpha 0, and FadeInListener resets the layer type when the fade ends.
                if (windowPosition == 0 && canvas.isHardwareAccelerated()) {
                    setLayerType(View.LAYER_TYPE_HARDWARE, null);
                    this.setAlpha(0f);
                    this.animate().alpha(1f).setDuration(500).setInterpolator(interpolator).setListener(new FadeInListener(this));
                    return;
                }
            }

            // Draw the background unless a ready, opaque image covers the view
            if (animateIn || scaleMode == ScaleMode.FIT || scaledBitmap == null || !scaledBitmap.isReady() || scaledBitmap.hasAlpha()) {
                super.onDraw(canvas);
            }

            // preConcat applies the extra transform in the view's own coordinates, before the
            // canvas's existing mapping.
            if (transform != null && !transform.isIdentity()) {
                Matrix matrix = canvas.getMatrix();
                matrix.preConcat(transform);
                canvas.setMatrix(matrix);
            }

            // Draw image
            if (scaledBitmap != null && scaledBitmap.isReady()) {
                placeholderShown = false;
                scaledBitmap.draw(canvas, srcRect, dstRect, paint);
            } else {
                placeholderShown = true;
                if (placeholder != null) {
                    placeholder.setBounds(0, 0, this.getWidth(), this.getHeight());
                    placeholder.draw(canvas);
                }
                if (scaledBitmap != null) {
                    // The image is not ready yet; schedule the scaling again.
                    scheduleScaling();
                }
            }

            if (overlay != null) {
                overlay.setBounds(0, 0, this.getWidth(), this.getHeight());
                overlay.draw(canvas);
            }
            if (border != null && borderPaint != null) {
                canvas.drawRect(border, borderPaint);
            }
        } catch (RuntimeException e) {
            // A runtime error whose message mentions a recycled bitmap is logged and the rest of
            // the frame is skipped; any other error is rethrown.
            if (e.getMessage() != null && e.getMessage().contains("recycled bitmap")) {
                Log.main.warning(e);
            } else {
                throw e;
            }
        }
    }

    /**
     * A null or not-yet-ready bitmap is dropped without setting scheduled, so a later call can
     * still post; after one post, nothing more is posted until setImage.
     */
    synchronized void postBitmapDisplay(flipboard.io.ImageError bitmap) {
        if (bitmap != null && bitmap.isReady() && !scheduled) {
            scheduled = true;
            FlipboardManager.instance.runOnMainThread(new ImageSetTask(this, bitmap));
        }
    }

    /**
     * Forwards the bitmap to the owning FLImageView; ImageSetTask calls this on the main thread.
     */
    protected final void showBitmap(flipboard.io.ImageError bitmap) {
        owner.onBitmapLoaded(bitmap);
    }

    @Override
    public final boolean isOpaque() {
        // Reporting non-opaque means the views behind are still drawn, even when an opaque image
        // fills the view.
        return false;
    }

    @Override
    public final void postInvalidate() {
        try {
            super.postInvalidate();
        } catch (NullPointerException e) {
            Log.main.error(e);
        }
    }

    @Override
    public final String getUrl() {
        String result;

        if (this.scaledBitmap != null) {
            result = "scaled=" + this.scaledBitmap
                    + ",srcRect=" + Strings.format("[%d,%d,%dx%d]", Integer.valueOf(srcRect.left), Integer.valueOf(srcRect.top),
                            Integer.valueOf(srcRect.width()), Integer.valueOf(srcRect.height()))
                    + ",dstRect=" + Strings.format("[%f,%f,%fx%f]", Float.valueOf(dstRect.left), Float.valueOf(dstRect.top),
                            Float.valueOf(dstRect.width()), Float.valueOf(dstRect.height()));
        } else {
            result = this.bitmap != null ? "bitmap=" + this.bitmap : null;
        }

        return result;
    }

    final void setAnimateIn(boolean b) {
        this.animateIn = b;
    }

    final void setImageSize(Point size) {
        FlipboardManager.instance.assertUiThread();
        // A null size or one equal to the stored size is ignored. A different size is stored and
        // triggers another layout.
        if (size == null || (imageSize != null && size.equals(imageSize))) {
            return;
        }
        imageSize = size;
        requestLayout();
    }
}
