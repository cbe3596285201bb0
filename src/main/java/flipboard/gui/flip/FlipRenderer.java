/*
 * Keeps the ordered page sheets, two end sheets and a list of free layers, and animates them
 * across two threads. On the UI thread, tick steps every sheet and layer, repeating every FRAME_MS
 * while anything moves, and asks the GL view for one frame each time. On the GL thread,
 * onDrawFrame deletes queued textures, copies the sheet list, uploads pending page bitmaps as
 * textures, and draws the turning stack only while enabled and moving or shortly after. The pages
 * list is guarded by its own monitor and deadTextures by its own, while lock lets UI code hold off
 * whole frames. onSurfaceCreated must run before drawing because it builds the shader program and
 * forgets every texture name.
 */
package flipboard.gui.flip;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.Looper;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Holds the sheets of a flip view and draws the page turn. Sheet i (0 <= i < getPageCount()) turns
 * between page i and page i + 1; sheets -1 and getPageCount() are the end sheets (the pull handles
 * once they are added). The sheets move on the UI thread (tick); the GL thread draws them while a
 * turn is under way and draws nothing otherwise, so the real views show through.
 */
public final class FlipRenderer implements GLSurfaceView.Renderer {
    private static final float PI = (float) Math.PI;
    /**
     * Delay between ticks while something moves, roughly sixty steps a second.
     */
    private static final long FRAME_MS = 16;
    /**
     * tick and setWaitingForDraw set waitingForDrawUntil to now plus this, and onDrawFrame keeps
     * drawing the stack until that time.
     */
    private static final long DRAW_WAIT_MS = 500;

    private final AbstractFlipView view;
    private final ArrayList<FlipPage> pages = new ArrayList<FlipPage>();
    /**
     * A copy-on-write list lets tick remove layers inside its own loop, and lets the GL thread
     * iterate the list without taking a monitor.
     */
    private final List<FlipPage> layers = new CopyOnWriteArrayList<FlipPage>();
    /**
     * Held through lock or beginSection. onDrawFrame only tries it, so a frame that finds it taken
     * returns with a cleared picture.
     */
    private final ReentrantLock lock = new ReentrantLock();
    /**
     * Bound to the main looper, so tick and queued tasks run on the UI thread whichever thread
     * asks.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final FlipHeader header = new FlipHeader(this);
    private FlipPage firstPage;
    private FlipPage lastPage;
    private PullHandle leftPullHandle;
    private PullHandle rightPullHandle;
    /**
     * Texture names to delete. Any thread may add to the list, but only onDrawFrame empties it,
     * because GL calls belong on the thread that owns the context.
     */
    private final List<Integer> deadTextures = new ArrayList<Integer>();

    /**
     * Rewritten every drawn frame: true when no sheet, end sheets included, has a texture.
     */
    public volatile boolean noBitmaps = true;
    private volatile boolean enabled;
    private volatile boolean paused;
    private volatile boolean surfaceAlive;
    /**
     * Time in milliseconds up to which the stack is drawn even when nothing moves; 0 means no
     * wait.
     */
    private volatile long waitingForDrawUntil;
    private int cacheSize = 4;
    /**
     * Set when tickTask is posted; startTicking posts only while it is false, so repeated kicks
     * between ticks queue nothing more.
     */
    private boolean ticking;
    private boolean wasMoving;
    private String lockOwner;

    // GL state (GL thread only)
    private int program, posAttr, texAttr, mvpUniform, shadeUniform, useTexUniform, colorUniform;
    private final float[] projection = new float[16];
    private final float[] viewMatrix = new float[16];
    private final float[] model = new float[16];
    private final float[] mvp = new float[16];
    private final float[] temp = new float[16];
    private int surfaceWidth, surfaceHeight;
    private int labelTexture;
    private Object labelTextureOwner;

    private final Runnable tickTask = new Runnable() {
        @Override
        public void run() {
            tick();
        }
    };

    public FlipRenderer(AbstractFlipView view) {
        this.view = view;
        firstPage = new FlipPage(view, this);
        // The first end sheet lies turned over (angle 0) at index -1. The last starts at index 0
        // because there are no pages yet, and reindex later keeps it at pages.size().
        firstPage.angle = 0;
        firstPage.index = -1;
        lastPage = new FlipPage(view, this);
        lastPage.index = 0;
    }

    // ---- the sheet list

    public final FlipPage getPage(int i) {
        synchronized (pages) {
            // Positions -1 and size() map to the end sheets, and any other out-of-range index
            // gives null. With 3 pages, getPage(3) is lastPage and getPage(4) is null.
            if (i == -1) {
                return firstPage;
            }
            if (i == pages.size()) {
                return lastPage;
            }
            return i >= 0 && i < pages.size() ? pages.get(i) : null;
        }
    }

    public final int getPageCount() {
        synchronized (pages) {
            return pages.size();
        }
    }

    public final FlipPage getFirstPage() {
        return firstPage;
    }

    public final FlipPage getLastPage() {
        return lastPage;
    }

    /** An end handle or a free layer (a tile turned in place, see FlipContainer.updateTileWithFlip). */
    public final void add(FlipPage page) {
        // Handles replace an end sheet; any other page joins the layers, which are drawn on top
        // every frame.
        if (page instanceof RightPullHandle) {
            setRightPullHandle((PullHandle) page);
        } else if (page instanceof LeftPullHandle) {
            setLeftPullHandle((PullHandle) page);
        } else {
            layers.add(page);
            requestRender(true);
        }
    }

    public final void add(FlipPage page, int index) {
        synchronized (pages) {
            // The position is clamped: -2 inserts at the front, and 99 with 3 pages appends at 3.
            pages.add(Math.max(0, Math.min(index, pages.size())), page);
            // Keeps index and pageNumber equal to each sheet's list position and moves lastPage to
            // the new size.
            reindex();
        }
        requestRender(true);
    }

    public final void setPage(FlipPage page, int index) {
        synchronized (pages) {
            if (index < pages.size()) {
                // The replaced sheet gives its pending bitmap back and queues its texture for
                // deletion.
                dropTexture(pages.set(index, page));
            } else {
                // Any index at or past the end appends, so the sheet lands at size(), not at the
                // index asked for.
                pages.add(page);
            }
            reindex();
        }
    }

    public final void removePage(int index) {
        synchronized (pages) {
            if (index >= 0 && index < pages.size()) {
                dropTexture(pages.remove(index));
                reindex();
            }
        }
        requestRender(true);
    }

    /**
     * Callers hold the pages monitor, so readers never see indices half updated.
     */
    private void reindex() {
        for (int i = 0; i < pages.size(); i++) {
            pages.get(i).index = i;
            pages.get(i).pageNumber = i;
        }
        firstPage.index = -1;
        lastPage.index = pages.size();
    }

    private void dropTexture(FlipPage page) {
        if (page != null) {
            // A bitmap the GL thread never took goes back to the pool.
            FlipPage.recycle(page.takeBitmap());
            synchronized (deadTextures) {
                // Name 0 means no texture. A real name is only queued, since the delete must run
                // on the GL thread.
                if (page.textures[0] != 0) {
                    deadTextures.add(page.textures[0]);
                    page.textures[0] = 0;
                }
            }
        }
    }

    public final PullHandle getLeftHandle() {
        return leftPullHandle;
    }

    public final PullHandle getRightHandle() {
        return rightPullHandle;
    }

    public final PullHandle getLeftPullHandle() {
        return leftPullHandle;
    }

    public final PullHandle getRightPullHandle() {
        return rightPullHandle;
    }

    /** The left handle is the end sheet after the last page. */
    public final void setLeftPullHandle(PullHandle handle) {
        // Under the pages monitor, so getPage and the tick and draw copies see the handle and the
        // new indices together.
        synchronized (pages) {
            leftPullHandle = handle;
            lastPage = handle;
            reindex();
        }
    }

    /** The right handle is the end sheet before the first page. */
    public final void setRightPullHandle(PullHandle handle) {
        synchronized (pages) {
            rightPullHandle = handle;
            firstPage = handle;
            reindex();
        }
    }

    public final FlipHeader getHeader() {
        return header;
    }

    // ---- locking

    public final void lock(String owner) {
        // Blocks until free. ReentrantLock counts holds, so each lock needs its own unlock.
        lock.lock();
        lockOwner = owner;
    }

    /**
     * Must run on the thread holding the lock; ReentrantLock throws IllegalMonitorStateException
     * otherwise.
     */
    public final void unlock() {
        lockOwner = null;
        lock.unlock();
    }

    public final void beginSection(String name) {
        lock(name);
    }

    public final void endSection() {
        unlock();
    }

    public final boolean tryBeginSection(String name) {
        // Gives up at once instead of waiting, returning false when another thread holds the lock.
        if (lock.tryLock()) {
            lockOwner = name;
            return true;
        }
        return false;
    }

    // ---- scheduling

    /** Runs the task on the UI thread once the pending turn state is drawn. */
    public final void queueEvent(Runnable task) {
        // The render request comes first so the sheets keep moving. The task is posted to the
        // main-looper handler and runs on the UI thread in message order.
        requestRender(true);
        handler.post(task);
    }

    public final void post(Runnable task) {
        queueEvent(task);
    }

    public final void requestRender(boolean force) {
        // Without a GL view, ticking still starts, so animations advance and their host callbacks
        // still fire.
        GLSurfaceView glView = view.glView;
        if (glView != null) {
            glView.requestRender();
        } else {
            kick();
        }
    }

    /** Makes sure the sheets move on (called for every render request). */
    final void kick() {
        // ticking is touched only on the UI thread, so calls from other threads hand over through
        // the handler.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            startTicking();
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    startTicking();
                }
            });
        }
    }

    private void startTicking() {
        if (!ticking) {
            ticking = true;
            handler.post(tickTask);
        }
    }

    /** One step of every moving sheet and layer; goes on every frame while something moves. */
    final void tick() {
        // Cleared first, so a kick made from inside a step can queue a fresh tick.
        ticking = false;
        long now = System.currentTimeMillis();
        FlipPage[] snapshot;
        synchronized (pages) {
            // The copy is taken under the monitor, then the sheets step outside it, so list
            // changes made by host callbacks do not disturb this loop.
            snapshot = new FlipPage[pages.size() + 2];
            snapshot[0] = firstPage;
            for (int i = 0; i < pages.size(); i++) {
                snapshot[i + 1] = pages.get(i);
            }
            snapshot[snapshot.length - 1] = lastPage;
        }
        boolean moving = false;
        for (FlipPage page : snapshot) {
            // A sheet counts as moving while it animates, or while it is active without animating
            // (held by a finger or bouncing).
            if (page.step(now)) {
                moving = true;
            } else if (page.active) {
                // held by the finger or bouncing: keep drawing
                moving = true;
            }
        }
        for (FlipPage layer : layers) {
            if (layer instanceof BufferedLayer && layer.getPrevious() != null) {
                // A layer's angle runs linearly from 0 to PI: with duration 400, 100 ms in gives t
                // = 0.25 and angle PI/4. A duration of 0 or less jumps straight to PI.
                float t = layer.duration <= 0 ? 1 : (now - layer.startTime) / layer.duration;
                if (t < 1) {
                    layer.angle = PI * t;
                    moving = true;
                } else {
                    layer.angle = PI;
                    // Only an enabled value equal to Boolean.FALSE ends the pair; otherwise it
                    // stays finished at PI and ticking goes on.
                    if (Boolean.FALSE.equals(((BufferedLayer) layer).enabled)) {
                        // the tile itself is drawn now: the layers are done
                        layers.remove(layer);
                        // Both the new layer and the old picture behind it leave the list, give
                        // their bitmaps back and queue their textures.
                        layers.remove(layer.getPrevious());
                        FlipPage.recycle(layer.takeBitmap());
                        FlipPage.recycle(layer.getPrevious().takeBitmap());
                        dropTexture(layer);
                        dropTexture(layer.getPrevious());
                    } else {
                        moving = true;
                    }
                }
            }
        }
        // On the step from moving to still, the draw window opens so the settled stack stays drawn
        // for DRAW_WAIT_MS.
        if (wasMoving && !moving) {
            waitingForDrawUntil = now + DRAW_WAIT_MS;
            // every sheet has settled, turned or not: the next touch starts a new flip
            view.setAnimating(false);
        }
        wasMoving = moving;
        GLSurfaceView glView = view.glView;
        // requestFrame rather than requestRender, because FlipGLSurfaceView.requestRender would
        // kick again and restart ticking on every tick.
        if (glView instanceof FlipGLSurfaceView) {
            ((FlipGLSurfaceView) glView).requestFrame();
        }
        // Reposts itself only while something moves; otherwise ticking stops until the next kick.
        if (moving) {
            ticking = true;
            handler.postDelayed(tickTask, FRAME_MS);
        }
    }

    /**
     * This is the result of the last tick, not a fresh check.
     */
    final boolean isMoving() {
        return wasMoving;
    }

    // ---- state

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
        // enabled only gates drawStack, so layers are still drawn while it is false.
        if (enabled) {
            requestRender(true);
        }
    }

    public final boolean isEnabled() {
        return enabled;
    }

    public final void pauseRendering() {
        // With surfaceAlive false, hasSurface is false and setBitmap returns new bitmaps to the
        // pool until onSurfaceCreated or onSurfaceChanged runs again.
        paused = true;
        surfaceAlive = false;
    }

    public final void resumeRendering() {
        paused = false;
        requestRender(true);
    }

    public final void refresh() {
        synchronized (pages) {
            for (FlipPage page : pages) {
                // Only the page sheets are marked; the end sheets and layers are left as they are.
                page.renderRequested = true;
            }
        }
        requestRender(true);
    }

    public final void setCacheSize(int cacheSize) {
        this.cacheSize = cacheSize;
    }

    public final int getCacheSize() {
        return cacheSize;
    }

    public final void setWaitingForDraw(boolean waiting) {
        // False clears the deadline, so the stack is drawn only while tick reports motion.
        waitingForDrawUntil = waiting ? System.currentTimeMillis() + DRAW_WAIT_MS : 0;
        requestRender(true);
    }

    public final GLSurfaceView getGlView() {
        return view.glView;
    }

    /** True while a GL surface takes the page pictures as textures. */
    final boolean hasSurface() {
        // onSurfaceCreated and onSurfaceChanged set surfaceAlive; pauseRendering clears it and
        // also sets paused.
        return surfaceAlive && !paused;
    }

    // ---- GL thread

    @Override
    public final void onSurfaceCreated(GL10 unused, EGLConfig config) {
        // The attribute and uniform names match the shader sources in buildProgram.
        program = buildProgram();
        posAttr = GLES20.glGetAttribLocation(program, "aPos");
        texAttr = GLES20.glGetAttribLocation(program, "aTex");
        mvpUniform = GLES20.glGetUniformLocation(program, "uMVP");
        shadeUniform = GLES20.glGetUniformLocation(program, "uShade");
        useTexUniform = GLES20.glGetUniformLocation(program, "uUseTex");
        colorUniform = GLES20.glGetUniformLocation(program, "uColor");
        // A new context has no textures: the pages are drawn plain until they are captured again.
        synchronized (pages) {
            for (FlipPage page : pages) {
                page.textures[0] = 0;
                page.textureReleased = true;
            }
            firstPage.textures[0] = 0;
            firstPage.textureReleased = true;
            lastPage.textures[0] = 0;
            lastPage.textureReleased = true;
        }
        for (FlipPage layer : layers) {
            layer.textures[0] = 0;
            layer.textureReleased = true;
        }
        // Queued names also belong to the old context, so they are dropped rather than deleted.
        synchronized (deadTextures) {
            deadTextures.clear();
        }
        labelTexture = 0;
        labelTextureOwner = null;
        // From here on, setBitmap keeps bitmaps for the GL thread to upload.
        surfaceAlive = true;
    }

    @Override
    public final void onSurfaceChanged(GL10 unused, int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
        GLES20.glViewport(0, 0, width, height);
        float ratio = width / (float) Math.max(1, height);
        // The camera sits where a 45-degree view shows exactly height pixels at z = 0, so page
        // coordinates stay in pixels around the centre. For height 800, eye is 400 / tan(22.5°),
        // about 966, with near about 97 and far about 2897.
        float eye = (height / 2f) / (float) Math.tan(Math.toRadians(22.5));
        // The aspect ratio divides by at least 1, so a zero height gives no division by zero.
        Matrix.perspectiveM(projection, 0, 45f, ratio, eye / 10f, eye * 3f);
        Matrix.setLookAtM(viewMatrix, 0, 0, 0, eye, 0, 0, 0, 0, 1, 0);
        surfaceAlive = true;
    }

    @Override
    public final void onDrawFrame(GL10 unused) {
        // Cleared to fully transparent, so a frame that draws nothing leaves the views behind
        // visible.
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        // Deletion runs before the early return, so queued names are freed even on skipped frames.
        synchronized (deadTextures) {
            for (int texture : deadTextures) {
                GLES20.glDeleteTextures(1, new int[]{texture}, 0);
            }
            deadTextures.clear();
        }
        if (paused || !lock.tryLock()) {
            return;
        }
        FlipPage[] sheets;
        try {
            synchronized (pages) {
                sheets = new FlipPage[pages.size() + 2];
                sheets[0] = firstPage;
                for (int i = 0; i < pages.size(); i++) {
                    sheets[i + 1] = pages.get(i);
                }
                sheets[sheets.length - 1] = lastPage;
            }
        } finally {
            // The lock covers only the copy; the rest of the frame works on sheets.
            lock.unlock();
        }
        // Textures are uploaded every frame even when the stack is not drawn, so pictures are
        // ready once a turn starts.
        boolean anyTexture = false;
        for (FlipPage page : sheets) {
            updateTexture(page);
            anyTexture |= page.textures[0] != 0;
        }
        noBitmaps = !anyTexture;
        GLES20.glUseProgram(program);
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        // The stack is drawn only while enabled and either moving at the last tick or inside the
        // wait window.
        boolean drawStack = enabled && (wasMoving || System.currentTimeMillis() < waitingForDrawUntil);
        if (drawStack) {
            drawStack(sheets);
        }
        for (FlipPage layer : layers) {
            updateTexture(layer);
            if (layer instanceof BufferedLayer && layer.getPrevious() != null) {
                drawLayerPair(layer);
            }
        }
        // onRendered counts the frame and clears renderRequested; layers are not counted.
        for (FlipPage page : sheets) {
            page.onRendered();
        }
    }

    private void updateTexture(FlipPage page) {
        // A stale or released texture is deleted first; a bitmap arriving in the same frame then
        // gets a new name.
        if ((page.stale || page.releaseRequested) && page.textures[0] != 0) {
            GLES20.glDeleteTextures(1, page.textures, 0);
            page.textures[0] = 0;
            page.textureReleased = true;
            page.releaseRequested = false;
        }
        PageBitmap bitmap = page.takeBitmap();
        if (bitmap != null) {
            // An existing name is reused, and texImage2D replaces its contents.
            if (page.textures[0] == 0) {
                GLES20.glGenTextures(1, page.textures, 0);
            }
            bindBitmap(page.textures[0], bitmap.bitmap);
            page.textureReleased = false;
            // After texImage2D has uploaded the pixels, the bitmap is no longer needed and goes
            // back to the pool.
            FlipPage.recycle(bitmap);
        }
    }

    private static void bindBitmap(int texture, Bitmap bitmap) {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
    }

    /**
     * active covers a finger drag or bounce; isAnimating covers a release or an automatic turn.
     */
    private static boolean isMoving(FlipPage page) {
        return page.active || page.isAnimating();
    }

    /**
     * The resting pages under the turning sheets (the first half of the page after the last sheet
     * turned over, the second half of the first sheet not turned), then the turning sheets, the
     * flattest first.
     */
    private void drawStack(FlipPage[] sheets) {
        // sheets[i + 1] is the sheet with index i, so n is the number of page sheets.
        int n = sheets.length - 2;
        int left = 0;
        int right = n;
        // left ends one past the highest resting sheet lying turned over. With 4 pages, sheets -1
        // and 0 turned, 1 turning and 2, 3 flat: left is 1 and right is 2, so the first half of
        // page 1 and the second half of page 2 lie under sheet 1.
        for (int i = -1; i < n; i++) {
            FlipPage sheet = sheets[i + 1];
            if (!isMoving(sheet) && sheet.angle < PI / 2) {
                left = i + 1;
            }
        }
        // Walking down, right ends at the lowest resting sheet not turned; it starts at n, the
        // last end sheet.
        for (int i = n; i >= 0; i--) {
            FlipPage sheet = sheets[i + 1];
            if (!isMoving(sheet) && sheet.angle >= PI / 2) {
                right = i;
            }
        }
        // left == n means every page sheet is turned over, so nothing rests on the first half.
        if (left < n) {
            drawHalf(sheets[left + 1], sheets[left + 1], true, 0);
        }
        if (right < n) {
            drawHalf(sheets[right + 1], sheets[right + 1], false, 0);
        }
        List<FlipPage> turning = new ArrayList<FlipPage>();
        for (int i = -1; i < n; i++) {
            if (isMoving(sheets[i + 1])) {
                turning.add(sheets[i + 1]);
            }
        }
        java.util.Collections.sort(turning, new java.util.Comparator<FlipPage>() {
            @Override
            public int compare(FlipPage a, FlipPage b) {
                // Sorted by distance from PI/2, largest first: flat sheets are drawn first and
                // upright ones last, on top, since the order alone decides what covers what.
                return Float.compare(Math.abs(b.angle - PI / 2), Math.abs(a.angle - PI / 2));
            }
        });
        for (FlipPage sheet : turning) {
            float angle = sheet.angle;
            // angle PI gives lift 0 (flat on the second half), and 3PI/4 gives -PI/4.
            if (angle >= PI / 2) {
                // front: the second half of this sheet's page, lifted by PI - angle
                drawHalf(sheet, sheets[sheet.index + 1], false, -(PI - angle));
            } else {
                // back: the first half of the next page, lifted by angle
                drawHalf(sheet, sheets[sheet.index + 2], true, angle);
            }
        }
    }

    /**
     * Draws the first (left/top) or second (right/bottom) half of the page held by textureOf,
     * turned by lift radians around the middle line of the sheet.
     */
    private void drawHalf(FlipPage sheet, FlipPage textureOf, boolean firstHalf, float lift) {
        // A size of 0 falls back to the whole surface.
        int w = sheet.width > 0 ? sheet.width : surfaceWidth;
        int h = sheet.height > 0 ? sheet.height : surfaceHeight;
        // Converts the top-left pixel position (y down) to the sheet centre in GL space (origin in
        // the middle, y up). A full-screen sheet at 0,0 gives cx = cy = 0.
        float cx = sheet.x - surfaceWidth / 2f + w / 2f;
        float cy = surfaceHeight / 2f - sheet.y - h / 2f;
        float x0, y0, x1, y1, u0, v0, u1, v1;
        // Vertical sheets split into top and bottom, with v from 0 to 0.5 as the top half; others
        // split into left and right along u. v = 0 sits at the top edge, so the picture stays
        // upright.
        if (sheet.vertical) {
            x0 = cx - w / 2f;
            x1 = cx + w / 2f;
            u0 = 0;
            u1 = 1;
            if (firstHalf) {
                y0 = cy + h / 2f;
                y1 = cy;
                v0 = 0;
                v1 = 0.5f;
            } else {
                y0 = cy;
                y1 = cy - h / 2f;
                v0 = 0.5f;
                v1 = 1;
            }
        } else {
            y0 = cy + h / 2f;
            y1 = cy - h / 2f;
            v0 = 0;
            v1 = 1;
            if (firstHalf) {
                x0 = cx - w / 2f;
                x1 = cx;
                u0 = 0;
                u1 = 0.5f;
            } else {
                x0 = cx;
                x1 = cx + w / 2f;
                u0 = 0.5f;
                u1 = 1;
            }
        }
        Matrix.setIdentityM(model, 0);
        // Rotates around the sheet's middle line through (cx, cy): around the x axis for vertical
        // sheets and the y axis otherwise.
        if (lift != 0) {
            Matrix.translateM(model, 0, cx, cy, 0);
            float degrees = (float) Math.toDegrees(lift);
            if (sheet.vertical) {
                Matrix.rotateM(model, 0, firstHalf ? degrees : degrees, 1, 0, 0);
            } else {
                Matrix.rotateM(model, 0, degrees, 0, 1, 0);
            }
            Matrix.translateM(model, 0, -cx, -cy, 0);
        }
        // Darkens by up to 35% as the half stands up: lift PI/2 gives 0.65, flat gives 1.
        float shade = 1f - 0.35f * (float) Math.abs(Math.sin(lift));
        int texture = textureOf != null ? textureOf.textures[0] : 0;
        // A handle with no picture is drawn as a dark grey quad (0.15) with its label on top.
        if (texture == 0 && textureOf instanceof PullHandle) {
            drawQuad(sheet, x0, y0, x1, y1, 0, 0, 1, 1, 0, shade, 0.15f);
            drawLabel((PullHandle) textureOf, lift);
        } else if (textureOf != null && textureOf.index >= 0 && textureOf != lastPage) {
            drawQuad(sheet, x0, y0, x1, y1, u0, v0, u1, v1, texture, shade, 1f);
        }
    }

    private void drawLabel(PullHandle handle, float lift) {
        if (!handle.isVisible() || !handle.labelEnabled) {
            return;
        }
        Bitmap bitmap = handle.getLabelBitmap();
        if (bitmap == null) {
            return;
        }
        // One label texture is shared, and it is uploaded again only when the bitmap object
        // changes.
        if (labelTextureOwner != bitmap) {
            if (labelTexture == 0) {
                int[] t = new int[1];
                GLES20.glGenTextures(1, t, 0);
                labelTexture = t[0];
            }
            bindBitmap(labelTexture, bitmap);
            labelTextureOwner = bitmap;
        }
        float hw = handle.handleWidth / 2f;
        float hh = handle.handleHeight / 2f;
        float px = handle.pullX;
        // Negated because GL y points up.
        float py = -handle.pullY;
        // At 180 degrees both corners swap, so the label is drawn turned upside down.
        if (handle.rotation == 180f) {
            drawQuad(handle, px + hw, py - hh, px - hw, py + hh, 0, 0, 1, 1, labelTexture, 1f, 1f);
        } else {
            drawQuad(handle, px - hw, py + hh, px + hw, py - hh, 0, 0, 1, 1, labelTexture, 1f, 1f);
        }
    }

    private void drawQuad(FlipPage sheet, float x0, float y0, float x1, float y1, float u0, float v0, float u1, float v1, int texture, float shade, float grey) {
        FloatBuffer pos = sheet.getBufferA();
        FloatBuffer tex = sheet.getBufferB();
        pos.position(0);
        // Strip order (x0,y0), (x0,y1), (x1,y0), (x1,y1) covers the rectangle with two triangles;
        // the texture corners follow the same order.
        pos.put(new float[]{x0, y0, x0, y1, x1, y0, x1, y1});
        pos.position(0);
        tex.position(0);
        tex.put(new float[]{u0, v0, u0, v1, u1, v0, u1, v1});
        tex.position(0);
        // mvp = projection × view × model.
        Matrix.multiplyMM(temp, 0, viewMatrix, 0, model, 0);
        Matrix.multiplyMM(mvp, 0, projection, 0, temp, 0);
        GLES20.glUniformMatrix4fv(mvpUniform, 1, false, mvp, 0);
        GLES20.glUniform1f(shadeUniform, shade);
        // With uUseTex at 0, the fragment shader takes uColor instead of the texture.
        GLES20.glUniform1f(useTexUniform, texture != 0 ? 1f : 0f);
        GLES20.glUniform4f(colorUniform, grey, grey, grey, 1f);
        if (texture != 0) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        }
        GLES20.glVertexAttribPointer(posAttr, 2, GLES20.GL_FLOAT, false, 0, pos);
        GLES20.glEnableVertexAttribArray(posAttr);
        GLES20.glVertexAttribPointer(texAttr, 2, GLES20.GL_FLOAT, false, 0, tex);
        GLES20.glEnableVertexAttribArray(texAttr);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    /** A tile turned in place: the old picture (previous) folds away, the new one unfolds. */
    private void drawLayerPair(FlipPage layer) {
        FlipPage old = layer.getPrevious();
        float angle = layer.angle;
        // Over 0 to PI, the old picture lifts from 0 to PI/2, then the new one comes down from
        // -PI/2 to 0. At angle 3PI/4 the new picture shows with lift -PI/4.
        boolean showNew = angle >= PI / 2;
        FlipPage shown = showNew ? layer : old;
        float lift = showNew ? angle - PI : angle;
        int w = layer.width, h = layer.height;
        float cx = layer.x - surfaceWidth / 2f + w / 2f;
        float cy = surfaceHeight / 2f - layer.y - h / 2f;
        Matrix.setIdentityM(model, 0);
        Matrix.translateM(model, 0, cx, cy, 0);
        Matrix.rotateM(model, 0, (float) Math.toDegrees(lift), 1, 0, 0);
        Matrix.translateM(model, 0, -cx, -cy, 0);
        float shade = 1f - 0.35f * (float) Math.abs(Math.sin(lift));
        // The whole picture is mapped onto the whole tile, rotated around its horizontal middle
        // line.
        drawQuad(layer, cx - w / 2f, cy + h / 2f, cx + w / 2f, cy - h / 2f, 0, 0, 1, 1, shown.textures[0], shade, 1f);
    }

    private static int buildProgram() {
        // The vertex stage only applies uMVP. The fragment stage blends uColor and the texture by
        // uUseTex, scales rgb by uShade and keeps the alpha.
        String vertex = "uniform mat4 uMVP; attribute vec4 aPos; attribute vec2 aTex; varying vec2 vTex;"
                + "void main() { gl_Position = uMVP * aPos; vTex = aTex; }";
        String fragment = "precision mediump float; uniform sampler2D uTexture; uniform float uShade;"
                + " uniform float uUseTex; uniform vec4 uColor; varying vec2 vTex;"
                + "void main() { vec4 c = mix(uColor, texture2D(uTexture, vTex), uUseTex);"
                + " gl_FragColor = vec4(c.rgb * uShade, c.a); }";
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, compile(GLES20.GL_VERTEX_SHADER, vertex));
        GLES20.glAttachShader(program, compile(GLES20.GL_FRAGMENT_SHADER, fragment));
        GLES20.glLinkProgram(program);
        return program;
    }

    private static int compile(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }
}
