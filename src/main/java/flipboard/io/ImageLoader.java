package flipboard.io;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Process;
import android.util.DisplayMetrics;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import flipboard.util.Log;

/**
 * Turns fetched bodies into {@link ImageError}s, keeps a small pool of bitmaps for reuse, and runs
 * image work on background threads: execute on a pool, schedule one at a time in order.
 */
public class ImageLoader {
    public static ImageLoader instance;
    static final Log log = Log.getLog("image");

    /** Bitmaps kept for reuse by createBitmap. */
    static final int POOL_SIZE = 4;
    private static final List<Bitmap> pool = new ArrayList<Bitmap>();

    final Context context;
    private ExecutorService executor;
    private ExecutorService scheduler;
    private int maxSide;

    public ImageLoader(Context context) {
        instance = this;
        this.context = context;
    }

    public void init() {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        maxSide = Math.max(dm.widthPixels, dm.heightPixels);
        executor = Executors.newFixedThreadPool(2, new BackgroundThreads("image"));
        scheduler = Executors.newSingleThreadExecutor(new BackgroundThreads("image-scheduled"));
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }

    public void schedule(Runnable task) {
        scheduler.execute(task);
    }

    /**
     * The image of a Ready request, sized from its bounds. Unless full is set, large images are
     * sampled down to about the screen size. The request stays the caller's.
     */
    public ImageError decode(ImageRequest request, boolean full) {
        LoadResponse response = request.getResponse();
        if (response == null) {
            return null;
        }
        return ImageError.ofResponse(this, response, full ? 0 : maxSide);
    }

    /**
     * Decodes a Ready request now and releases it.
     */
    public ImageError load(ImageRequest request) {
        try {
            ImageError image = decode(request, false);
            if (image != null) {
                image.prepare();
            }
            return image;
        } finally {
            request.release();
        }
    }

    public ImageError fromBitmap(Bitmap bitmap) {
        return bitmap == null ? null : ImageError.ofBitmap(this, bitmap);
    }

    public ImageError fromResource(int resourceId) {
        return ImageError.ofResource(this, resourceId);
    }

    /**
     * Adds a reference to the image and returns it.
     */
    public ImageError retain(ImageError image) {
        if (image != null) {
            image.retain();
        }
        return image;
    }

    /**
     * Frees the image's pixels now instead of waiting for the last release.
     */
    public void recycle(ImageError image) {
        if (image != null) {
            image.recycle();
        }
    }

    /**
     * A cleared bitmap of the given size, from the pool when one fits.
     */
    public Bitmap createBitmap(int width, int height, Bitmap.Config config) {
        synchronized (pool) {
            for (int i = 0; i < pool.size(); i++) {
                Bitmap b = pool.get(i);
                if (b.getWidth() == width && b.getHeight() == height && b.getConfig() == config) {
                    pool.remove(i);
                    b.eraseColor(0);
                    return b;
                }
            }
        }
        return Bitmap.createBitmap(width, height, config);
    }

    /**
     * Hands a bitmap back for reuse; it is recycled when the pool is full.
     */
    public static void releaseBitmap(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        synchronized (pool) {
            if (pool.size() < POOL_SIZE && bitmap.isMutable()) {
                pool.add(bitmap);
                return;
            }
        }
        bitmap.recycle();
    }

    static final class BackgroundThreads implements ThreadFactory {
        final String name;
        int count;

        BackgroundThreads(String name) {
            this.name = name;
        }

        @Override
        public synchronized Thread newThread(final Runnable r) {
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                    r.run();
                }
            }, name + "-" + count++);
            t.setDaemon(true);
            return t;
        }
    }
}
