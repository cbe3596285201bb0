/*
 * Container view that turns pages by drawing them as FlipPages on an OpenGL surface placed over
 * the page views. A drag is first watched in handleTouch, and once it passes the touch slop along
 * the flip axis, beginFlip picks the turning FlipPage, loads bitmaps through getPageBitmap and
 * records a fold offset. After that, onTouchEvent maps the finger position to a page angle until
 * release hands the page to FlipPage.finish. Programmatic moves (flipNext, flipPrevious,
 * goToFirstPage, goToLastPage) go through flipToPage, which runs autoFlip once per page step.
 * activeFlips counts pages in motion; onPageSettled lowers it and posts a FlipLoopTask.
 */
package flipboard.gui.flip;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewConfiguration;

import flipboard.activities.FlipboardActivity;
import flipboard.app.FlipboardApplication;
import flipboard.gui.ContainerView;
import flipboard.service.FlipboardManager;
import flipboard.util.Log;
import flipboard.util.TextUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/// Abstract representation of a flip view.
public abstract class AbstractFlipView extends ContainerView implements SharedPreferences.OnSharedPreferenceChangeListener {
    public static final Log LOG = Log.getLog("flipper");

    // OpenGL
    protected GLSurfaceView glView;
    /**
     * Built in the constructor with this view; holds the FlipPages by page index, and pages are
     * added or removed under its lock.
     */
    public FlipRenderer renderer;
    /**
     * True while the next touch should go to handleTouch instead of driving a flip; beginFlip
     * clears it, and flipTo and setAnimating set it again.
     */
    protected boolean renderPending = true;

    // Touch
    protected final int touchSlop;
    /**
     * Recorded on ACTION_DOWN in handleTouch and compared with each ACTION_MOVE to measure the
     * drag.
     */
    protected float touchDownY;
    protected float touchDownX;
    protected FlipDirection touchDirection;
    /**
     * Angle computed from the previous finger position; each move's velocity is the change from
     * it.
     */
    protected float startAngle;
    /**
     * Current angle of the turning page: beginFlip starts it at PI for NEXT and at 0 for PREVIOUS.
     */
    protected float flipAngle;
    protected boolean autoFlipEnabled = true;
    /**
     * Angle step per move, clamped to ±0.5 in onTouchEvent; autoFlip sets ±0.006.
     */
    protected float flipVelocity;
    /**
     * True when the drag starts at the end it would leave (last page for NEXT, page 0 for
     * PREVIOUS); the drag is then damped and capped, and release springs back.
     */
    protected boolean lastPage;
    /**
     * Chooses the Y axis for drag and fold math; refreshed from allowsLandscape on attach and on a
     * flip_orientation change.
     */
    protected boolean verticalFlip;
    protected boolean animating;
    /**
     * Signed fold position set by beginFlip, always at least half of the half-size in magnitude;
     * onTouchEvent divides by it.
     */
    protected float foldOffset;
    /**
     * Part of the touch position beyond foldOffset, added back so the first move keeps the page at
     * its start angle.
     */
    protected float foldRemainder;
    /**
     * Once set, handleTouch ignores the rest of the gesture and returns false until ACTION_UP or
     * ACTION_CANCEL clears it.
     */
    private boolean scrollLocked;
    public boolean paused;
    /**
     * postFlipCheck does nothing until 250 ms after this stamp.
     */
    protected long lastResumeTime;

    // State
    protected int viewWidth;
    protected int viewHeight;
    public int currentPage;
    public int pagesVisible;
    /**
     * Number of FlipPages marked active; beginFlip raises it once per page and onPageSettled
     * lowers it.
     */
    protected AtomicInteger activeFlips = new AtomicInteger();
    protected int flipSource;
    protected FlipDirection flipDirection;
    public int flipCount;

    public Log flashLog = Log.getLog("flashing");
    /** The page views of a view that holds its pages itself (addPageView); one FlipPage each. */
    public final List pageViews = new ArrayList();
    /**
     * 800 ms when allowsLandscape is true, else 450 ms; used for autoFlip and for how many flips
     * flipToPage animates.
     */
    private final int flipDurationMs;

    /**
     * A null result means there is no page that way; flipNext and goToLastPage then do nothing.
     */
    protected abstract View getNextView();

    protected abstract View getPreviousView();

    public abstract int getPageTotal();

    /** A released page will complete its turn: the page shown moves one step. */
    public void flipTo(FlipDirection dir) {
        int step = dir == FlipDirection.NEXT ? 1 : -1;
        // Example: currentPage 3 with 5 pages and NEXT gives 4; at 4 it stays 4; with 0 pages the
        // upper bound is max(0, -1) = 0.
        currentPage = TextUtil.clamp(currentPage + step, 0, Math.max(0, getPageTotal() - 1));
        updatePageVisibility();
        // as FlipContainer.flipTo: the next touch starts a new flip
        renderPending = true;
    }

    protected abstract void prepareRenderer();

    public abstract PageBitmap getPageBitmap(int pageIndex);

    /** A turn has settled on the page shown. */
    public void onFlipComplete(FlipDirection dir) {
        flipCount++;
        // High-water mark of pages reached: currentPage 4 with pagesVisible 3 gives 5.
        pagesVisible = Math.max(pagesVisible, currentPage + 1);
        updatePageVisibility();
    }

    public AbstractFlipView(Context context) {
        super(context);
        glView = new FlipGLSurfaceView(this, context);
        addView(glView);
        // RGBA at 8 bits each with a 16-bit depth buffer and no stencil; this must come before
        // setRenderer, which GLSurfaceView requires.
        glView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        glView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        // The translucent surface is placed above the window, so page views beneath show through
        // where nothing is drawn.
        glView.setZOrderOnTop(true);
        renderer = new FlipRenderer(this);
        glView.setRenderer(renderer);
        renderer.setCacheSize(getCacheSize());
        // setRenderMode works only after setRenderer has created the render thread, so this order
        // must stay.
        glView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY); //instead, requestRender() for each draw
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        currentPage = 0;
        pagesVisible = 1;

        if (FlipboardApplication.instance.allowsLandscape()) {
            flipDurationMs = 800;
        } else {
            flipDurationMs = 450;
        }

        ((FlipboardActivity) context).setOverlay(this);
    }

    /**
     * Number of pages the renderer caches; subclasses may override, and it is read once in the
     * constructor.
     */
    protected int getCacheSize() {
        return 4;
    }

    public final int getCurrentPage() {
        return currentPage;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returns true only once a flip starts, so children keep getting the gesture until then.
        return handleTouch(ev);
    }

    protected boolean canFlipTo(FlipPage flipPage, int pageIndex) {
        // Used by preparePage; a disabled or out-of-range page gets no bitmap.
        return pageIndex >= 0 && pageIndex < getPageTotal() && flipPage.enabled;
    }

    private boolean handleTouch(MotionEvent ev) {
        // A locked gesture passes entirely to the children until it ends.
        if (scrollLocked) {
            if ((ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL)) {
                scrollLocked = false;
            }
            return false;
        }

        int action = ev.getAction() & MotionEvent.ACTION_MASK;
        FlipPage flipPage = renderer.getPage(currentPage);
        // Without a page at currentPage or a ScreenshotPool (created in onLayout), no flip can
        // start.
        if (flipPage == null || ScreenshotPool.instance == null)
            return false;
        else if (ev.getPointerCount() > 1) {
            return false;
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touchDownY = ev.getY();
                touchDownX = ev.getX();
                return false;

            case MotionEvent.ACTION_MOVE: {
                float touchDiffA, touchDiffB;
                // A is the flip axis and B the cross axis; a positive A means the finger moved
                // left or up, which turns to NEXT.
                if (verticalFlip) {
                    touchDiffA = touchDownY - ev.getY();
                    touchDiffB = touchDownX - ev.getX();
                } else {
                    touchDiffA = touchDownX - ev.getX();
                    touchDiffB = touchDownY - ev.getY();
                }

                // The neighbouring page is loaded as soon as the drag passes the slop, before the
                // checks below decide whether it flips.
                if (touchDiffA > touchSlop)
                    preparePage(currentPage + 1);
                else if (touchDiffA < -touchSlop)
                    preparePage(currentPage - 1);

                // A cross-axis move beyond the fling threshold locks scrolling for the rest of the
                // gesture, even if the flip axis also passed the slop.
                if (Math.abs(touchDiffB) > getFlingThreshold()) {
                    scrollLocked = true;
                    return false;
                }
                if (touchDiffA > touchSlop) {
                    if (getNextView() == null)
                        touchDirection = FlipDirection.NEXT;
                    MotionEvent cancelEvent = MotionEvent.obtain(ev);
                    // ACTION_MOVE (2) OR ACTION_CANCEL (3) gives 3, so children receive a cancel
                    // and drop their pressed state before the flip takes the gesture.
                    cancelEvent.setAction(ev.getAction() | MotionEvent.ACTION_CANCEL);
                    dispatchTouchEvent(cancelEvent);
                    cancelEvent.recycle();
                    startFlip(FlipDirection.NEXT, ev.getX(), ev.getY());
                    return true;
                } else if (touchDiffA < -touchSlop) {
                    if (getPreviousView() == null)
                        touchDirection = FlipDirection.PREVIOUS;
                    MotionEvent cancelEvent = MotionEvent.obtain(ev);
                    cancelEvent.setAction(ev.getAction() | MotionEvent.ACTION_CANCEL);
                    dispatchTouchEvent(cancelEvent);
                    cancelEvent.recycle();
                    startFlip(FlipDirection.PREVIOUS, ev.getX(), ev.getY());
                    return true;
                }

                return false;
            }
        }

        return false;
    }

    protected int getFlingThreshold() {
        // Twice the slop, e.g. a 16 px slop gives 32 px.
        return touchSlop * 2;
    }

    protected void flipToPage(int destPage) {
        // Example: at 450 ms, (2000 - 450) / 450 ≈ 3.44, divided by FlipPage.FRAME_SCALE and
        // truncated; at 800 ms the ratio is 1.5.
        int flipsToRender = (int) ((2000 - flipDurationMs) / (float) flipDurationMs / FlipPage.FRAME_SCALE);
        int flipDiff = Math.abs(destPage - currentPage);

        int flipNo = 0;

        int stepsEnabled = 0;
        while (destPage != currentPage) {
            // Only the first and last flips are animated fully, and at most three enabled pages
            boolean flipEnabled = (flipNo < flipsToRender || flipNo >= flipDiff - 2) && stepsEnabled < 3;
            if (renderer.getPage(currentPage).enabled)
                ++stepsEnabled;

            // currentPage moves after each step because beginFlip reads it to pick the next
            // turning page.
            if (currentPage > destPage) {
                autoFlip(FlipDirection.PREVIOUS, flipEnabled);
                currentPage--;
            } else {
                autoFlip(FlipDirection.NEXT, flipEnabled);
                currentPage++;
            }
            flipNo++;
        }
        updatePageVisibility();
    }

    protected void onFlipFinished() {
    }

    public final void onPageSettled() {
        // The last page to settle triggers onFlipFinished; a flip check is posted on every settle.
        if (activeFlips.decrementAndGet() == 0) {
            onFlipFinished();
        }
        postFlipCheck();
    }

    public final void postFlipCheck() {
        // resume also posts a ViewRunner after 250 ms, so checks start again only once that delay
        // has passed.
        if (System.currentTimeMillis() >= lastResumeTime + 250) {
            FlipboardManager.instance.postToMain(new FlipLoopTask(this));
        }
    }

    public final void goToFirstPage() {
        if (getPreviousView() != null) {
            preparePage(0);
            flipToPage(0);
        }
    }

    public final int goToLastPage() {
        // Returns 0 when there is no next view, whatever currentPage is.
        int destPage = 0;

        if (getNextView() != null) {
            destPage = getPageTotal() - 1;
            preparePage(destPage);
            flipToPage(destPage);
        }

        return destPage;
    }

    private FlipPage preparePage(int pageIndex) {
        FlipPage flipPage = renderer.getPage(pageIndex);
        // Locked, disabled or out-of-range pages keep their bitmap; the FlipPage is still
        // returned, so beginFlip can turn it, and null comes only when the renderer has no page
        // there.
        if (flipPage != null && !flipPage.locked && canFlipTo(flipPage, pageIndex)) {
            PageBitmap pageBitmap = getPageBitmap(pageIndex);
            if (pageBitmap != null) {
                flipPage.setBitmap(pageBitmap);
                onPageShown(pageIndex);
            }
        }

        return flipPage;
    }

    public final void flipNext() {
        View nextView = getNextView();
        // A new flip is accepted while nothing is moving or when it goes the same way as the
        // current one; otherwise the device gives haptic feedback.
        if ((activeFlips.get() == 0 || flipDirection == FlipDirection.NEXT) && nextView != null) {
            // The current page is prepared too, since for NEXT it is the leaf that turns.
            preparePage(currentPage);
            preparePage(currentPage + 1);
            flipToPage(currentPage + 1);
        } else {
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        }
    }

    public final void flipPrevious() {
        View previousView = getPreviousView();
        if ((activeFlips.get() == 0 || flipDirection == FlipDirection.PREVIOUS) && previousView != null) {
            preparePage(currentPage);
            preparePage(currentPage - 1);
            flipToPage(currentPage - 1);
        } else {
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        }
    }

    protected void onPageShown(int pageIndex) {
    }

    private void autoFlip(FlipDirection dir, boolean enabled) {
        // Passing true takes the page straight from the renderer without loading bitmaps; callers
        // prepare the pages they need first.
        FlipPage flipPage = beginFlip(dir, 0, 0, true);
        if (flipPage == null) {
            LOG.info("Cancelling auto flip, startFlip returned null. Did we auto-flip when a flip was being touched?");
            return;
        }
        // Released at once so the page runs on its own animation instead of following a finger.
        flipPage.setHeld(false);

        if (dir == FlipDirection.NEXT) {
            // NEXT starts near PI and moves toward 0; PREVIOUS starts at 0 with the opposite
            // velocity.
            flipVelocity = -0.006f;
            flipPage.setAngle(3.1414928f);
        } else {
            flipVelocity = 0.006f;
            flipPage.setAngle(0.0f);
        }

        animating = true;
        // enabled comes from flipToPage and decides whether this step is animated fully.
        flipPage.start(dir, false, flipVelocity, flipDurationMs, enabled);
        flipPage.renderRequested = true;
        // The surface renders only on request, so without this the flip would not be drawn.
        glView.requestRender();
    }

    /**
     * @return the FlipPage that will do the flipping, or null if there is none
     */
    protected FlipPage startFlip(FlipDirection dir, float x, float y) {
        return beginFlip(dir, x, y, false);
    }

    private FlipPage beginFlip(FlipDirection dir, float x, float y, boolean next) {
        FlipPage flipPage;
        Log log = flashLog;
        Object[] logArgs = {dir};
        int startPage = -1;
        int endPage = -1;
        switch (dir) {
            case NEXT:
                // The turning leaf is the start page: the current page for NEXT, the one before it
                // for PREVIOUS.
                startPage = currentPage;
                endPage = currentPage + 1;
                lastPage = (currentPage == getPageTotal() - 1);
                startAngle = (float) Math.PI;
                flipAngle = (float) Math.PI;
                break;
            case PREVIOUS:
                startPage = currentPage - 1;
                endPage = currentPage;
                lastPage = (currentPage == 0);
                startAngle = 0;
                flipAngle = 0;
                break;
        }

        if (lastPage) {
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        }

        // When next is false (touch path), both pages are prepared; the start page's FlipPage is
        // the one returned.
        if (!next) {
            // Prepare page bitmaps
            flipPage = preparePage(startPage);
            preparePage(endPage);
        } else {
            flipPage = renderer.getPage(startPage);
        }

        if (flipPage == null) {
            return null;
        }
        renderer.setEnabled(true);

        int flipSource = this.flipSource;
        // From here onTouchEvent drives the page angle instead of routing to handleTouch.
        renderPending = false;

        // Set fold offset.
        float yOffset;
        float pos = verticalFlip ? y : x;
        if (verticalFlip)
            yOffset = viewHeight / 2;
        else
            yOffset = viewWidth / 2;
        // Example: width 1000 gives a half-size of 500; x = 900 gives pos 400 and foldOffset 400;
        // x = 600 gives pos 100, foldOffset 250 and foldRemainder -150; x = 100 gives foldOffset
        // -400.
        pos -= yOffset;
        pos = TextUtil.clamp(pos, -yOffset, yOffset);
        if (pos >= 0)
            foldOffset = Math.max(pos, (yOffset / 2));
        else
            foldOffset = Math.min(pos, (-yOffset / 2));
        foldRemainder = pos - foldOffset;

        this.flipDirection = dir;

        // A page already in motion is not counted twice.
        if (!flipPage.active) {
            activeFlips.incrementAndGet();
            flipPage.active = true;
        }
        flipPage.setHeld(true);
        // Resets the page's frame and finished state so it starts fresh at the start angle.
        flipPage.frame = 0;
        flipPage.source = flipSource;
        flipPage.finished = false;
        flipPage.setAngle(flipAngle);

        return flipPage;
    }

    public final void setAnimating(boolean animating) {
        this.animating = animating;
        // The next touch goes through handleTouch again before any drag.
        renderPending = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A drag is driven only after beginFlip cleared renderPending and while no scroll lock
        // holds; otherwise the event goes to handleTouch.
        if (!scrollLocked && !renderPending) {
            float destAngle = 0;
            FlipPage flipPage = null;

            renderer.lock("onTouchEvent");
            try {
                // Same leaf choice as beginFlip: the current page for NEXT, the one before it for
                // PREVIOUS.
                if (flipDirection == FlipDirection.NEXT) {
                    flipPage = renderer.getPage(currentPage);
                } else {
                    flipPage = renderer.getPage(currentPage - 1);
                }
            } finally {
                renderer.unlock();
            }

            if (flipPage == null) {
                LOG.info("No valid page in onTouchEvent, this is probably a bug.");
                // The event is still consumed.
                return true;
            }
            if (ev.getAction() == MotionEvent.ACTION_DOWN || MotionEvent.ACTION_MOVE == ev.getAction()) {
                flipPage.setHeld(true);
                float yOffset;
                float pos;

                if (verticalFlip) {
                    yOffset = viewHeight / 2;
                    pos = ev.getY() - yOffset;
                } else {
                    yOffset = viewWidth / 2;
                    pos = ev.getX() - yOffset;
                }

                // Example for NEXT with foldOffset 400 and remainder 0: at pos 400, val = (0 -
                // 400) / 400 = -1, so acos gives PI (no turn); at pos -400, val = 1, giving 0
                // (fully turned).
                float val = foldOffset - pos + foldRemainder;

                if (flipDirection == FlipDirection.NEXT) {
                    val += -Math.abs(foldOffset);
                } else {
                    val += Math.abs(foldOffset);
                }
                val /= Math.abs(foldOffset);
                val = TextUtil.clamp(val, -1, 1);
                destAngle = (float) Math.acos(val);
            }

            if (MotionEvent.ACTION_MOVE == ev.getAction()) {
                // The angle change since the last move plus a tenth of the previous velocity, so
                // quick drags carry momentum.
                flipVelocity = (destAngle - startAngle) + flipVelocity / 10.0f;

                // At the end page the step is divided by a factor that grows as the page leaves
                // its rest angle, so the pull gets stiffer.
                if (lastPage) {
                    float stretchFactor;
                    if (flipDirection == FlipDirection.PREVIOUS) {
                        stretchFactor = 1.0f + (flipAngle * 1.1f);
                    } else {
                        stretchFactor = (float) (4.455751918948772 - flipAngle);
                    }
                    flipVelocity /= stretchFactor;
                }

                // A step over 0.5 locks scrolling, which makes the block below finish the flip at
                // once as if the finger had lifted.
                scrollLocked = !lastPage && (flipVelocity > 0.5f || flipVelocity < -0.5f);
                flipVelocity = TextUtil.clamp(flipVelocity, -0.5f, 0.5f);

                flipAngle += flipVelocity;
                // At the end page the angle is capped, so the page can be pulled only part way.
                if (lastPage) {
                    if (flipDirection == FlipDirection.NEXT)
                        flipAngle = (float) Math.max(flipAngle, 1.7453292519943295);
                    else
                        flipAngle = (float) Math.min(flipAngle, 1.427996660722633);
                }
                flipPage.setAngle(flipAngle);

                startAngle = destAngle;
            }

            // The body runs at most once because of the break; it handles release and the
            // fast-flick case.
            while (scrollLocked || MotionEvent.ACTION_UP == ev.getAction()) {
                if (lastPage) {
                    if (flipDirection == FlipDirection.NEXT) {
                        // At the end page the velocity is forced back toward the start angle, so
                        // the page springs back.
                        flipVelocity = 0.1f;
                        // The edge callbacks fire only in vertical mode when the page is pulled
                        // past the handle threshold; NEXT also needs the last page's edgeEnabled,
                        // and PREVIOUS needs autoFlipEnabled.
                        if (renderer.getLastPage().edgeEnabled) {
                            if (verticalFlip && flipAngle < LeftPullHandle.THRESHOLD)
                                onNextEdge();
                        }
                    } else {
                        flipVelocity = -0.1f;
                        if (autoFlipEnabled) {
                            if (verticalFlip && flipAngle > RightPullHandle.THRESHOLD)
                                onPreviousEdge();
                        }
                    }
                }

                flipPage.finish(flipDirection, flipVelocity);
                flipPage.setHeld(false);

                glView.requestRender();
                break;
            }
        } else {
            // The event is consumed unless the gesture is scroll-locked, which leaves it to the
            // children.
            return handleTouch(ev) || !scrollLocked;
        }
        return true;
    }

    protected void onPreviousEdge() {
    }

    protected void onNextEdge() {
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered here and removed in onDetachedFromWindow, so preference changes reach only an
        // attached view.
        FlipboardManager.instance.prefs.registerOnSharedPreferenceChangeListener(this);
        verticalFlip = FlipboardApplication.instance.allowsLandscape();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        FlipboardManager.instance.prefs.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(android.content.SharedPreferences sharedPreferences, String s) {
        if (s.equals("flip_orientation")) {
            verticalFlip = FlipboardApplication.instance.allowsLandscape();
            updatePageOrientation();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Page views and any other child (an empty-state page...) fill the view.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != glView) {
                child.layout(0, 0, r - l, b - t);
            }
        }
        if (changed) {
            int w = r - l;
            int h = b - t;

            glView.layout(0, 0, w, h);

            FlipboardApplication.instance.allowsLandscape();
            updatePageOrientation();

            // The ScreenshotPool is created on the first layout and resized when the size changes.
            if (viewHeight != h || viewWidth != w || ScreenshotPool.instance == null) {
                viewWidth = w;
                viewHeight = h;
                if (ScreenshotPool.instance != null)
                    ScreenshotPool.instance.resize(viewWidth, viewHeight);
                else
                    ScreenshotPool.create(viewWidth, viewHeight);
            }
            renderer.refresh();
        }
    }

    private void updatePageOrientation() {
        if (renderer.getPageCount() > 0) {
            // Runs from -1 to getPageCount() inclusive, matching the -1 and getPageCount() labels
            // dumpState gives the renderer's first and last pages.
            for (int i = -1; i <= renderer.getPageCount(); i++) {
                renderer.getPage(i).vertical = verticalFlip;
            }
        }
    }

    public final FlipRenderer getRenderer() {
        return renderer;
    }

    public final int getActiveFlipCount() {
        return activeFlips.get();
    }

    protected final boolean isBusy() {
        // More than three pages in motion counts as busy.
        return activeFlips.get() > 3;
    }

    private static void logPage(int debugIndex, FlipPage page) {
        FlipPage next = page.getNext();
        FlipPage previous = page.getPrevious();
        Log log = Log.main;
        Object[] pageState = {debugIndex, page.index, page.getBitmapKey(), page.active, page.getName(), page.locked,
                page.enabled, page.textures[0], next != null ? next.index : "none",
                previous != null ? previous.index : "none", page.getFrameCount(), page.getRenderedCount()};
    }

    public final void dumpState() {
        logPage(-1, renderer.getFirstPage());
        Log log = Log.main;
        String rendererState = "Renderer noBitmaps: " + renderer.noBitmaps;
        for (int i = 0; i < getPageTotal(); i++) {
            logPage(i, renderer.getPage(i));
        }
        logPage(renderer.getPageCount(), renderer.getLastPage());
    }

    public final void requestRender2() {
        glView.requestRender();
    }

    public final void disableAutoFlip() {
        autoFlipEnabled = false;
    }

    public void resume() {
        paused = false;
        // Stamps the time so postFlipCheck waits 250 ms, then the posted ViewRunner runs.
        lastResumeTime = System.currentTimeMillis();
        FlipboardManager.instance.postToMainAfter(250, new ViewRunner(this));
        glView.onResume();

        renderer.lock("onResume");
        renderer.resumeRendering();

        try {
            // Every page is re-enabled under the renderer lock, so canFlipTo accepts them again.
            for (int i = 0; i < renderer.getPageCount(); i++) {
                renderer.getPage(i).enabled = true;
            }
        } finally {
            renderer.unlock();
        }
    }

    public final boolean isPaused() {
        return paused;
    }

    public void pause() {
        paused = true;
        glView.onPause();

        renderer.lock("onPause");
        try {
            renderer.setEnabled(false);
            renderer.pauseRendering();
            if (renderer.getPageCount() > 0) {
                // Releases every held page, including index -1, so no page stays held by a finger
                // the pause cut off.
                for (int i = -1; i < renderer.getPageCount(); i++) {
                    renderer.getPage(i).setHeld(false);
                }
            }
        } finally {
            renderer.unlock();
        }
    }

    public void pauseGl() {
        // Pauses only the GL surface; the paused flag and renderer state are left as they are.
        glView.onPause();
    }

    @Override
    public int getPageTotalOffset() {
        return currentPage;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the spec sizes whatever their mode, and measures every child at exactly that size.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        int w = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY);
        int h = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(w, h);
        }
    }

    /** Shows the page at once, without a turn. */
    protected final void jumpToPage(int page) {
        // Out-of-range pages are ignored; otherwise pages before the target lie at 0 (turned) and
        // the rest at PI, e.g. page 2 puts pages 0 and 1 at 0.
        if (page < 0 || page >= getPageTotal()) {
            return;
        }
        currentPage = page;
        for (int i = 0; i < renderer.getPageCount(); i++) {
            renderer.getPage(i).setAngle(i < page ? 0.0f : (float) Math.PI);
        }
        updatePageVisibility();
    }

    /** Adds a page view at the index, with its FlipPage in the renderer. */
    public void addPageView(int index, View page) {
        // The index is clamped into 0..size, keeping pageViews and the renderer's pages in the
        // same order.
        index = Math.max(0, Math.min(index, pageViews.size()));
        pageViews.add(index, page);
        addView(page, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        FlipPage flipPage = new FlipPage(this, renderer);
        flipPage.setAngle(index < currentPage ? 0.0f : (float) Math.PI);
        // Before the first layout the width is 0, and setup is skipped.
        if (getWidth() > 0) {
            flipPage.setup(verticalFlip, getWidth(), getHeight(), getWidth(), getHeight(), 0.0f, 0.0f);
        }
        renderer.lock("addPageView");
        try {
            renderer.add(flipPage, index);
        } finally {
            renderer.unlock();
        }
        updatePageVisibility();
    }

    public void addPageView(View page) {
        addPageView(pageViews.size(), page);
    }

    public void removePageView(int index) {
        if (index < 0 || index >= pageViews.size()) {
            return;
        }
        View page = (View) pageViews.remove(index);
        removeView(page);
        renderer.lock("removePageView");
        try {
            renderer.removePage(index);
        } finally {
            renderer.unlock();
        }
        // When the current page falls off the end it moves to the new last page; an empty list
        // leaves it at 0.
        if (currentPage > 0 && currentPage >= pageViews.size()) {
            currentPage = pageViews.size() - 1;
        }
        updatePageVisibility();
    }

    /** Only the page view shown is visible (the GL surface draws the others while turning). */
    protected void updatePageVisibility() {
        for (int i = 0; i < pageViews.size(); i++) {
            ((View) pageViews.get(i)).setVisibility(i == currentPage ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /** 0 while no page is turning. */
    public int getFlipState() {
        // 1 while any page is in motion.
        return activeFlips.get() == 0 ? 0 : 1;
    }

    protected boolean isAdvanceLocked() {
        return false;
    }

    public void startRendering() {
        renderer.resumeRendering();
        postFlipCheck();
    }

    public void onActivityResumed() {
        resume();
    }

    public void onActivityPaused() {
        pause();
    }

    public void onActivityDestroyed() {
        // Pauses, then disables the renderer again.
        pause();
        renderer.setEnabled(false);
    }
}
