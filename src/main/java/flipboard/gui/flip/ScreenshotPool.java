/*
 * Renders views into bitmaps while recycling a small pool of bitmaps sized to the page. One
 * instance is made by create and reached through instance; the pool starts full and is rebuilt
 * whenever resize changes the dimensions. capture and acquire take a pooled bitmap when one fits,
 * else allocate one, and wrap it in a PageBitmap whose fullSize flag tells release whether it may
 * return to the pool or must be freed through ImageLoader. Adds and polls lock on the list itself.
 */
package flipboard.gui.flip;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import flipboard.gui.item.FlipmagDetailView;
import flipboard.gui.section.SectionPageView;
import flipboard.gui.toc.TocHeaderView;
import flipboard.gui.toc.TocView;
import flipboard.io.ImageLoader;
import flipboard.util.Log;
import flipboard.util.Strings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedList;

public final class ScreenshotPool {
    public static ScreenshotPool instance;
    private static Log log = Log.getLog("Screenshot creator");
    private static Log glLog = Log.getLog("opengl");
    /**
     * Holds bitmaps of the current width and height; resize empties it before refilling at the new
     * size.
     */
    private final LinkedList pool;
    public final int poolSize;
    private int height;
    private int width;

    public static void create(int width, int height) {
        instance = new ScreenshotPool(width, height);
    }

    private ScreenshotPool(int width, int height) {
        this.width = width;
        this.height = height;
        // Keep only one pooled bitmap on devices with little heap
        this.poolSize = Runtime.getRuntime().maxMemory() < 66060288 ? 1 : 2;
        this.pool = new LinkedList();
        fillPool();
    }

    public final void resize(int newWidth, int newHeight) {
        // Nothing happens when the size is unchanged; otherwise every pooled bitmap is freed and
        // poolSize new ones are made under one lock, so no caller polls a half-rebuilt pool.
        if (this.width != newWidth || this.height != newHeight) {
            this.width = newWidth;
            this.height = newHeight;
            synchronized (this.pool) {
                while (!this.pool.isEmpty()) {
                    ImageLoader loader = ImageLoader.instance;
                    ImageLoader.releaseBitmap((Bitmap) this.pool.remove());
                }
                fillPool();
            }
        }
    }

    /**
     * Appends poolSize bitmaps without looking at what is already there, so callers start from an
     * empty pool.
     */
    private void fillPool() {
        synchronized (this.pool) {
            for (int i = 0; i < this.poolSize; i++) {
                this.pool.add(ImageLoader.instance.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888));
            }
        }
    }

    public final boolean hasBitmap() {
        return this.pool.peek() != null;
    }

    public final PageBitmap capture(View view) {
        // A view with no size yet is measured and laid out at exactly the pool size, which also
        // makes it eligible for a pooled bitmap below.
        if (view.getHeight() == 0 || view.getWidth() == 0) {
            log.warning("Creating a screenshot from a view width no height or width. Shouldn't happen. Doing a layout myself to fix it", new Object[0]);
            view.measure(View.MeasureSpec.makeMeasureSpec(this.width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(this.height, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, this.width, this.height);
        }
        Bitmap fullBitmap = null;
        Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
        // Only a view matching the pool size draws into a pooled bitmap; if the pool is empty
        // capture returns null rather than allocating, so callers must handle null.
        if (view.getHeight() == this.height && view.getWidth() == this.width) {
            synchronized (this.pool) {
                fullBitmap = (Bitmap) this.pool.poll();
            }
            if (fullBitmap == null) {
                return null;
            } else if (fullBitmap.isRecycled()) {
                Log.main.warning(Strings.format("Bitmap from bitmap pool is recycled when trying to use it, pool size: %d\nTry to recover by allocating a new bitmap", Integer.valueOf(this.pool.size())), new Object[0]);
                fullBitmap = ImageLoader.instance.createBitmap(this.width, this.height, bitmapConfig);
            }
        }
        boolean fullSize = true;
        // Views of another size get a bitmap of their own size, flagged not full-size so release
        // frees it instead of pooling it.
        if (fullBitmap == null) {
            fullSize = false;
            int screenshotWidth = view.getWidth();
            int screenshotHeight = view.getHeight();
            // A TocHeaderView also gets room for its content: a 100 by 50 header with 300 by 400
            // content gives a 400 by 450 bitmap.
            if (view instanceof TocHeaderView) {
                Log tocLog = TocView.log;
                TocHeaderView tocHeaderView = (TocHeaderView) view;
                View content = tocHeaderView.getContentView();
                tocHeaderView.prepareForScreenshot();
                screenshotWidth += content.getWidth();
                screenshotHeight += content.getHeight();
            }
            fullBitmap = ImageLoader.instance.createBitmap(screenshotWidth, screenshotHeight, bitmapConfig);
        }
        if (fullBitmap != null) {
            Canvas canvas = new Canvas(fullBitmap);
            // The bitwise OR is non-zero when either offset is, and shifting by the negative
            // scroll puts the view's visible area at the bitmap origin.
            if ((view.getScrollX() | view.getScrollY()) != 0) {
                canvas.translate((float) (-view.getScrollX()), (float) (-view.getScrollY()));
            }
            // A FlippingContainer draws only its content view, using drawWithScrubber for a
            // SectionPageView; the next two types use their own drawing methods.
            if (view instanceof FlippingContainer) {
                View content2 = ((FlippingContainer) view).content;
                if (content2 instanceof SectionPageView) {
                    ((SectionPageView) content2).drawWithScrubber(canvas);
                } else {
                    content2.draw(canvas);
                }
            } else if (view instanceof TocHeaderView) {
                ((TocHeaderView) view).drawScreenshot(canvas);
            } else if (view instanceof FlipmagDetailView) {
                ((FlipmagDetailView) view).drawContent(canvas);
            } else {
                view.draw(canvas);
            }
            if (glLog.isEnabled()) {
                // Debug marker in the corner of every screenshot
                Paint paint = new Paint();
                paint.setColor(637468672);
                canvas.drawRect(2.0f, 2.0f, 40.0f, 40.0f, paint);
            }
        }
        return new PageBitmap(fullBitmap, fullSize);
    }

    public final PageBitmap acquire() {
        boolean fullSize;
        Bitmap bitmap;
        synchronized (this.pool) {
            bitmap = (Bitmap) this.pool.poll();
        }
        // fullSize is true only for a bitmap taken from the pool; a freshly allocated one has pool
        // dimensions but is freed on release rather than added.
        fullSize = bitmap != null;
        if (bitmap == null) {
            bitmap = ImageLoader.instance.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888);
        }
        return new PageBitmap(bitmap, fullSize);
    }

    public static void saveJpeg(Bitmap bitmap, File file) {
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            try {
                // Quality 80; the finally block closes the stream even if compress throws, and an
                // IOException from opening or closing is logged, not rethrown.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fileOutputStream);
            } finally {
                fileOutputStream.close();
            }
        } catch (IOException e) {
            Log.main.error(e);
        }
    }

    public final void release(PageBitmap pageBitmap) {
        // A recycled bitmap is rejected; a full-size bitmap goes back only while the pool holds
        // fewer than poolSize, and every other one is freed through ImageLoader.
        if (pageBitmap.bitmap.isRecycled()) {
            throw new IllegalArgumentException("Don't add recycled bitmaps");
        } else if (!pageBitmap.fullSize || this.pool.size() >= this.poolSize) {
            ImageLoader loader = ImageLoader.instance;
            ImageLoader.releaseBitmap(pageBitmap.bitmap);
        } else {
            if (!pageBitmap.fullSize) {
                Log.main.warning("Bitmap wants to be reused, but there are enough bitmaps in the pool already. This is not supposed to happen, deallocating the bitmap.", new Object[0]);
            }
            synchronized (this.pool) {
                this.pool.add(pageBitmap.bitmap);
            }
        }
    }
}
