package flipboard.io;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.IOException;
import java.io.InputStream;

/**
 * A decoded image shared by reference count: {@link ImageLoader#retain} adds a reference and
 * {@link #release} drops one. The size is known from the start; the pixels are decoded by
 * {@link #prepare} (or on first use), so that the work can be done off the UI thread. An image made
 * by {@link #createScaled} holds a reference to its source until it is released.
 */
public class ImageError {
    private final ImageLoader loader;
    /** cached body to decode, or null */
    private final LoadResponse response;
    /** resource to decode, or 0 */
    private final int resourceId;
    /** source image and region of a scaled copy, or null */
    private final ImageError source;
    private final Rect region;
    private final int sampleSize;
    private final int width;
    private final int height;
    private final float scale;
    private Bitmap bitmap;
    private boolean failed;
    private int refs = 1;

    private ImageError(ImageLoader loader, LoadResponse response, int resourceId, ImageError source, Rect region,
                       int sampleSize, int width, int height, float scale, Bitmap bitmap, boolean failed) {
        this.loader = loader;
        this.response = response;
        this.resourceId = resourceId;
        this.source = source;
        this.region = region;
        this.sampleSize = sampleSize;
        this.width = width;
        this.height = height;
        this.scale = scale;
        this.bitmap = bitmap;
        this.failed = failed;
    }

    static ImageError ofBitmap(ImageLoader loader, Bitmap bitmap) {
        return new ImageError(loader, null, 0, null, null, 1, bitmap.getWidth(), bitmap.getHeight(), 1f, bitmap, false);
    }

    /**
     * An image of the given resource, sized from its bounds.
     */
    static ImageError ofResource(ImageLoader loader, int resourceId) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(loader.context.getResources(), resourceId, o);
        return new ImageError(loader, null, resourceId, null, null, 1, Math.max(0, o.outWidth), Math.max(0, o.outHeight), 1f,
                null, o.outWidth <= 0);
    }

    /**
     * An image of a cached body, sized from its bounds; sampled down to at most maxSide pixels a
     * side when maxSide is positive.
     */
    static ImageError ofResponse(ImageLoader loader, LoadResponse response, int maxSide) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        try {
            InputStream in = response.openBody();
            try {
                BitmapFactory.decodeStream(in, null, o);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            o.outWidth = -1;
        }
        if (o.outWidth <= 0 || o.outHeight <= 0) {
            return new ImageError(loader, response, 0, null, null, 1, 0, 0, 1f, null, true);
        }
        int sample = 1;
        if (maxSide > 0) {
            while (Math.max(o.outWidth, o.outHeight) / (sample * 2) >= maxSide) {
                sample *= 2;
            }
        }
        return new ImageError(loader, response, 0, null, null, sample, o.outWidth / sample, o.outHeight / sample,
                1f / sample, null, false);
    }

    public final int getWidth() {
        return width;
    }

    public final int getHeight() {
        return height;
    }

    public final float getAspectRatio() {
        return height == 0 ? 0 : (float) width / height;
    }

    /**
     * Size of these pixels relative to the image as it was downloaded.
     */
    public final float getScale() {
        return scale;
    }

    public final synchronized boolean isReady() {
        return bitmap != null && !bitmap.isRecycled();
    }

    public final synchronized boolean hasFailed() {
        return failed;
    }

    public final boolean isError() {
        return hasFailed();
    }

    public final synchronized boolean hasAlpha() {
        return bitmap != null && bitmap.hasAlpha();
    }

    /**
     * Decodes the pixels if they are not there (again) yet. A failure leaves the image not ready
     * and marks it failed.
     */
    public final synchronized void prepare() {
        if (isReady() || failed) {
            return;
        }
        try {
            if (source != null) {
                Bitmap src = source.getBitmap();
                if (src != null) {
                    // the source's size was estimated from its bounds before decoding and may be a
                    // pixel off
                    Rect r = new Rect(region);
                    r.intersect(0, 0, src.getWidth(), src.getHeight());
                    float factor = (float) width / region.width();
                    Matrix m = new Matrix();
                    m.setScale(factor, factor);
                    bitmap = Bitmap.createBitmap(src, r.left, r.top, r.width(), r.height(), m, true);
                }
            } else if (resourceId != 0) {
                bitmap = BitmapFactory.decodeResource(loader.context.getResources(), resourceId);
            } else if (response != null) {
                BitmapFactory.Options o = new BitmapFactory.Options();
                o.inSampleSize = sampleSize;
                InputStream in = response.openBody();
                try {
                    bitmap = BitmapFactory.decodeStream(in, null, o);
                } finally {
                    in.close();
                }
            }
        } catch (IOException e) {
            ImageLoader.log.warning("decode failed: %s", e);
        } catch (OutOfMemoryError e) {
            ImageLoader.log.warning("out of memory decoding %dx%d", width, height);
        } catch (IllegalArgumentException e) {
            ImageLoader.log.warning("decode failed: %s", e);
        }
        if (bitmap == null) {
            failed = true;
        }
    }

    /**
     * The pixels, decoded first if need be; null if they cannot be.
     */
    public final synchronized Bitmap getBitmap() {
        prepare();
        return bitmap;
    }

    /**
     * The pixels if they are decoded, without decoding.
     */
    public final synchronized Bitmap peekBitmap() {
        return isReady() ? bitmap : null;
    }

    public final Bitmap getScaledBitmap(int w, int h, boolean filter) {
        Bitmap b = getBitmap();
        if (b == null) {
            return null;
        }
        return b.getWidth() == w && b.getHeight() == h ? b : Bitmap.createScaledBitmap(b, w, h, filter);
    }

    /**
     * A copy of the region of this image scaled by the factor; it keeps this image's reference that
     * the caller retained for it, and is decoded by its own prepare.
     */
    public final ImageError createScaled(Rect region, float factor) {
        int w = Math.max(1, Math.round(region.width() * factor));
        int h = Math.max(1, Math.round(region.height() * factor));
        return new ImageError(loader, null, 0, this, new Rect(region), 1, w, h, scale * factor, null, false);
    }

    /**
     * The region of this image scaled by the factor, decoded now. This image's reference passes to
     * the crop, which lets go of it once made.
     */
    public final ImageError crop(Rect region, float factor) {
        ImageError cropped = createScaled(region, factor);
        cropped.prepare();
        Bitmap b = cropped.peekBitmap();
        ImageError result = b != null ? new ImageError(loader, null, 0, null, null, 1, b.getWidth(), b.getHeight(),
                cropped.scale, b, false) : cropped;
        if (result != cropped) {
            cropped.release();
        }
        return result;
    }

    public final synchronized void draw(Canvas canvas, Rect src, RectF dst, Paint paint) {
        if (isReady()) {
            canvas.drawBitmap(bitmap, src, dst, paint);
        }
    }

    synchronized void retain() {
        refs++;
    }

    /**
     * Drops one reference; the last one lets go of the pixels and of the source image.
     */
    public final void release() {
        ImageError src = null;
        synchronized (this) {
            if (--refs == 0) {
                bitmap = null;
                src = source;
            }
        }
        if (src != null) {
            src.release();
        }
    }

    /**
     * Frees the pixels now; a later use decodes them again.
     */
    synchronized void recycle() {
        if (bitmap != null && (response != null || resourceId != 0 || source != null)) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    @Override
    public String toString() {
        return "image[" + width + "x" + height + (isReady() ? ",ready" : "") + (failed ? ",failed" : "") + "]";
    }
}
