/*
 * Keeps a list of page views and animates turning between them with a GL renderer, using
 * screenshots of the pages as textures. Each view sits in its own FlippingContainer child, and
 * `views`, the ViewGroup children and the renderer's FlipPages are kept in step by index as pages
 * are inserted, removed or swapped. A flip runs through startFlip, flipTo and onFlipComplete:
 * these move `currentPage`, adapt how many pages behind and ahead keep textures, and report
 * FlipState events to observers. Texture passes are requested through postTextureTask, and
 * prepareRenderer captures pages nearest the current one within a per-pass time budget. Changes to
 * the page list are expected on the UI thread, and assertOnUiThread only logs when that is not so.
 */
package flipboard.gui.flip;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;

import flipboard.app.FlipboardApplication;
import flipboard.gui.item.FlipmagDetailViewTablet;
import flipboard.gui.toc.TileView;
import flipboard.service.FlipboardManager;
import flipboard.util.AndroidUtil;
import flipboard.util.Log;
import flipboard.util.Observer;
import flipboard.util.ObserverList;
import flipboard.util.TextUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Adds to AbstractFlipView the page list, the texture-pass scheduling and the special handling of
 * pages whose content is a FlipmagDetailViewTablet with inner pages of its own.
 */
public class FlipContainer extends AbstractFlipView {

    /**
     * Counts texture passes requested since the last reset. Only the request that moves it up from
     * zero posts textureTask, and prepareRenderer resets it with compareAndSet, so a request that
     * arrives during a pass makes the reset fail and causes a repost.
     */
    final AtomicInteger scheduled;

    public FlipContainer(Context context) {
        super(context);
        this.fakeTag = "fake";
        // Number of pages behind the current one that keep textures; the forward window is
        // maxPages minus this value.
        this.preloadPages = 1;
        this.scheduled = new AtomicInteger();
        this.textureTask = new FlipStartTask(this);
        this.renderStats = new RenderStats();
        this.views = new ArrayList();
        this.maxPages = computeMaxPages();
        // Makes the ViewGroup ask getChildDrawingOrder for the order in which children are drawn.
        setChildrenDrawingOrderEnabled(true);
        // Runs before every draw of this view; returning true lets the draw go ahead.
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public final boolean onPreDraw() {
                // The check runs later on the main thread, after the frame, so it can see whether
                // the current container has drawn by then.
                FlipboardManager.instance.postToMain(new Runnable() {
                    @Override
                    public final void run() {
                        // The renderer stops waiting for a draw once the list is empty or the
                        // current container has set drawnThisFrame; otherwise the wait continues.
                        if (!views.isEmpty() && !((FlippingContainer) views.get(currentPage)).drawnThisFrame) {
                            Log log = flipLog;
                        } else {
                            Log log2 = flipLog;
                            Object[] objArr2 = {Integer.valueOf(currentPage)};
                            renderer.setWaitingForDraw(false);
                        }
                    }
                });
                Log log = flipLog;
                return true;
            }
        });
        String model = Build.MODEL;
        // These tablets on Honeycomb always allow flipping to pages whose texture was not created yet
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR2 && model != null && (model.equalsIgnoreCase("GT-P6210") || model.equalsIgnoreCase("GT-P6200") || model.equalsIgnoreCase("SCH-I815"))) {
            // Read by canFlipTo, where it lets a flip go to a page with no texture yet without
            // checking isFlippable or largeDirty.
            this.samsungWorkaround = true;
        }
    }

    /**
     * Logger shared by all instances for the "flip" category.
     */
    static final Log flipLog = Log.getLog("flip");
    /**
     * Receives FlipState events: FLIP_STARTED, FLIP_WILL_COMPLETE and FLIP_FINISHED with the
     * direction, and FLIPS_IDLE with null.
     */
    private ObserverList observers = new ObserverList();
    /** Two pages side by side (the tablet detail pager): only auto-flip pages may be turned to. */
    public boolean dualPage;
    /**
     * Volatile so that a value written by setBouncing on one thread is seen by reads on another.
     */
    volatile boolean bouncing;
    /**
     * Tag value that startFlip gives to placeholder views.
     */
    private final String fakeTag;
    /**
     * Size of the texture window. backward plus forward pages equals this value, and the current
     * page comes on top of it.
     */
    private final int maxPages;
    /**
     * One shared instance: every container added by insertFlippableView fills this view.
     */
    final ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    /**
     * True between onAttachedToWindow and onDetachedFromWindow.
     */
    boolean attached;
    /**
     * Direction of the previous completed flip, or null before the first one, so the first flip
     * always takes the direction-changed branch in onFlipComplete.
     */
    private FlipDirection lastFlipDirection;
    /**
     * Stays in the range 1 to maxPages - 1 because of the bounds applied in onFlipComplete.
     */
    private int preloadPages;
    /**
     * Runnable that postTextureTask posts to the main thread and that prepareRenderer posts again
     * after 50 ms.
     */
    final Runnable textureTask;
    /**
     * One reused instance whose counters prepareRenderer resets at the start of each pass.
     */
    private final RenderStats renderStats;
    /**
     * Holds FlippingContainer objects only. Index i matches renderer page i and the pageIndex
     * field stored in the container.
     */
    protected final ArrayList views;
    protected boolean samsungWorkaround;
    public final void addObserver(Observer observer) {
        observers.addObserver(observer);
    }

    public final void removeObserver(Observer observer) {
        observers.removeObserver(observer);
    }

    /**
     * Gives 6 pages when getTotalMemory reports at least 536870912 and the OS is Jelly Bean or
     * later; otherwise gives 4.
     */
    @Override
    protected int computeMaxPages() {
        long totalMemory = ((FlipboardApplication) FlipboardManager.instance.getContext()).getTotalMemory();
        if (totalMemory >= 536870912 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return 6;
        }
        return 4;
    }

    /**
     * Returns the backing list itself, not a copy.
     */
    public final List getViews() {
        return this.views;
    }

    /**
     * Needs at least one page; ArrayList.get throws IndexOutOfBoundsException on an empty list.
     */
    protected final FlippingContainer getCurrentContainer() {
        return (FlippingContainer) this.views.get(this.currentPage);
    }

    /**
     * Hook used by canFlipTo: returning false blocks flips to pages that have no texture yet,
     * unless samsungWorkaround is set.
     */
    protected boolean isFlippable() {
        return true;
    }

    /**
     * Null on the first page.
     */
    @Override
    protected final View getPreviousView() {
        if (this.currentPage == 0) {
            return null;
        }
        return (View) this.views.get(this.currentPage - 1);
    }

    /**
     * Null on the last page, and also when the list is empty.
     */
    @Override
    protected final View getNextView() {
        if (this.currentPage >= this.views.size() - 1) {
            return null;
        }
        return (View) this.views.get(this.currentPage + 1);
    }

    /**
     * A target outside the list is refused. A page marked created can always be flipped to. Any
     * other page needs samsungWorkaround, or else isFlippable together with largeDirty on the
     * target container.
     */
    @Override
    protected boolean canFlipTo(FlipPage flipPage, int i) {
        boolean canFlip = true;
        if (i < 0 || i >= this.views.size()) {
            return false;
        }
        if (!flipPage.created) {
            if (this.samsungWorkaround) {
                return true;
            }
            if (!isFlippable() || i < 0 || i >= this.views.size()) {
                return false;
            }
            return ((FlippingContainer) this.views.get(i)).largeDirty;
        }
        return canFlip;
    }

    /**
     * Takes a new screenshot of the container each time it is called; returns null for an index
     * outside the list.
     */
    @Override
    public final PageBitmap getPageBitmap(int i) {
        if (i >= 0 && i < this.views.size()) {
            return ScreenshotPool.instance.capture((View) this.views.get(i));
        }
        return null;
    }

    @Override
    public final int getPageTotal() {
        return this.views.size();
    }

    /**
     * The work is moved to the main thread, so `views` and `currentPage` are read there.
     */
    @Override
    public final void flipToPage(final int i) {
        FlipboardManager.instance.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Both containers are read before super.flipToPage runs, so the pair describes the
                // page shown at the time of the request and the target.
                FlippingContainer fromView = getCurrentContainer();
                FlippingContainer toView = (FlippingContainer) views.get(i);
                FlipContainer.super.flipToPage(i);
                // The pair is handed to the renderer's event queue, not run here.
                renderer.queueEvent(new FlipPairTask(FlipContainer.this, fromView, toView));
            }
        });
    }

    /**
     * Index -1 tells insertFlippableView to append.
     */
    public final void addFlippableView(View view) {
        insertFlippableView(-1, view);
    }

    /**
     * Adds a container as child i and a FlipPage as renderer page i. The container's pageIndex,
     * its offset and its angle are set to match where it lands relative to `currentPage`.
     */
    public final synchronized void insertFlippableView(int i, View view) {
        boolean appended;
        assertOnUiThread("addFlippableView");
        // Inserting at or before the current page pushes the current view one place to the right,
        // so the index follows it. The first page ever added leaves the index at 0.
        if (i >= 0 && i <= this.currentPage) {
            if (!this.views.isEmpty()) {
                this.currentPage++;
            }
        }
        // A negative index means append.
        if (i < 0) {
            i = this.views.size();
        }
        if (i == this.views.size()) {
            appended = true;
        } else {
            appended = false;
        }
        // The new container takes the index it ends up at.
        FlippingContainer flippingContainer = new FlippingContainer(view, i);
        // Only the very first page starts out visible; the current page's visibility is left
        // unchanged.
        flippingContainer.setVisible(this.views.isEmpty());
        this.views.add(i, flippingContainer);
        addView(flippingContainer, i, this.layoutParams);
        int i2;
        // Containers after an inserted page have moved one place, so their stored pageIndex is
        // renumbered. An appended page has none after it.
        if (!appended) {
            for (int i3 = i + 1; i3 < this.views.size(); i3++) {
                ((FlippingContainer) this.views.get(i3)).pageIndex = i3;
            }
        }
        // Offsets are index minus currentPage. With i at or before the current page, the views
        // after i move together with currentPage, so only 0..i change. With i after it, only
        // i..end change. For example, with [A,B,C], current 1, inserting N at 0 gives current 2
        // and N the offset -2, while A stays at -1.
        boolean hardwareAccelerated = AndroidUtil.isHardwareAccelerated(this);
        if (i <= this.currentPage) {
            for (i2 = 0; i2 <= i; i2++) {
                AndroidUtil.setPageOffset((View) this.views.get(i2), hardwareAccelerated, i2 - this.currentPage);
            }
        } else {
            for (i2 = i; i2 < this.views.size(); i2++) {
                AndroidUtil.setPageOffset((View) this.views.get(i2), hardwareAccelerated, i2 - this.currentPage);
            }
        }
        // The first page also brings the two pull handles: the right one is active only when
        // autoFlipEnabled and lies at angle 0, the left one is inactive at PI.
        if (this.renderer.getPageCount() == 0) {
            RightPullHandle rightPullHandle = new RightPullHandle(this, this.renderer);
            rightPullHandle.setActive(this.autoFlipEnabled);
            rightPullHandle.setAngle(0.0f);
            this.renderer.add(rightPullHandle);
            LeftPullHandle leftPullHandle = new LeftPullHandle(this, this.renderer);
            leftPullHandle.setActive(false);
            leftPullHandle.setAngle((float) Math.PI);
            this.renderer.add(leftPullHandle);
        }
        // Pages before the current one lie turned at angle 0, and the rest at PI. This test uses
        // the updated currentPage, so a page inserted at the current index counts as before it.
        FlipPage flipPage = new FlipPage(this, this.renderer);
        if (i < this.currentPage) {
            flipPage.setAngle(0.0f);
        } else {
            flipPage.setAngle((float) Math.PI);
        }
        // Before the first layout the width is 0, so setup is left to onLayout.
        if (getWidth() > 0) {
            flipPage.setup(this.verticalFlip, getWidth(), getHeight(), getWidth(), getHeight(), 0.0f, 0.0f);
        }
        this.renderer.add(flipPage, i);
    }

    /**
     * Compares each container's content by identity, scanning from the end, so the last match
     * wins.
     */
    public final int indexOfContainer(View view) {
        boolean found = false;
        int size = this.views.size() - 1;
        while (size >= 0 && !found) {
            if (((FlippingContainer) this.views.get(size)).content == view) {
                found = true;
            } else {
                size--;
            }
        }
        // Gives -1 when nothing matches, because the loop counts down past 0.
        return size;
    }

    /**
     * `views` holds containers, so only a FlippingContainer can be found here; any other view is
     * looked up by super.indexOfView.
     */
    @Override
    public final int indexOfView(View view) {
        int indexOf = this.views.indexOf(view);
        if (indexOf < 0) {
            return super.indexOfView(view);
        }
        // The position is given relative to getPageTotalOffset.
        return indexOf - getPageTotalOffset();
    }

    /**
     * Looks the view up by its content and removes that container. A view not in the list is only
     * logged.
     */
    public final synchronized void removeFlippableView(View view) {
        int indexOfContainer = indexOfContainer(view);
        if (indexOfContainer >= 0) {
            removeFlippableAt(indexOfContainer);
        } else {
            LOG.warning("Can't find view %s (a %s) in Flipping container while trying to remove it", view, view.getClass());
        }
    }

    /**
     * The list entry, the child view and the renderer page at i are removed together, and the
     * containers after i are renumbered.
     */
    public final synchronized void removeFlippableAt(int i) {
        FlippingContainer flippingContainer = null;
        synchronized (this) {
            assertOnUiThread("removeFlippableView");
            FlippingContainer flippingContainer2 = (FlippingContainer) this.views.get(i);
            // When the current page is removed, the page after it becomes current if at least two
            // pages follow it, or if it is the first page and one follows; otherwise the page
            // before it does. The index stays the same when moving forward, because the next page
            // shifts into it.
            if (i == this.currentPage) {
                // For example, with five pages and page 2 current, page 3 is shown and slides into
                // index 2. With four pages, 4 > 4 fails, so page 1 becomes current.
                if (this.views.size() > this.currentPage + 2) {
                    flippingContainer = (FlippingContainer) this.views.get(this.currentPage + 1);
                } else if (this.currentPage > 0) {
                    ArrayList arrayList = this.views;
                    int i2 = this.currentPage - 1;
                    this.currentPage = i2;
                    flippingContainer = (FlippingContainer) arrayList.get(i2);
                } else if (this.views.size() > 1) {
                    flippingContainer = (FlippingContainer) this.views.get(1);
                }
                if (flippingContainer != null) {
                    flippingContainer.setVisible(true);
                } else {
                    LOG.warning("We're removing the only flippable view, that could be bad", new Object[0]);
                }
            } else if (i < this.currentPage) {
                // Removing a page before the current one shifts the current page left by one.
                this.currentPage--;
            }
            // Removed by identity, after the new current page has been chosen above.
            this.views.remove(flippingContainer2);
            removeView(flippingContainer2);
            flippingContainer2.removeAllViews();
            // Keeps the renderer's page list aligned with `views`.
            this.renderer.removePage(i);
            while (i < this.views.size()) {
                ((FlippingContainer) this.views.get(i)).pageIndex = i;
                i++;
            }
        }
    }

    /**
     * Replaces the content of page i with a new container and keeps its visibility. The renderer's
     * FlipPage at i is kept, so the old texture stays until the page is captured again.
     */
    public final void swapFlippableView(int i, View view) {
        assertOnUiThread("swapFlippableView");
        if (i < 0 || i >= this.views.size()) {
            LOG.warning("Invalid index (%s) to swap for child (%s)", Integer.valueOf(i), view.getClass());
            return;
        }
        FlippingContainer flippingContainer = new FlippingContainer(view, i);
        FlippingContainer flippingContainer2 = (FlippingContainer) this.views.get(i);
        flippingContainer.setVisible(flippingContainer2.isVisible());
        // Removing and adding at i keeps the positions of all other entries.
        this.views.remove(i);
        this.views.add(i, flippingContainer);
        removeView(flippingContainer2);
        flippingContainer2.removeAllViews();
        // Added without an index, so the new container goes last among the ViewGroup children
        // rather than at i.
        addView(flippingContainer);
    }

    /**
     * Commits a flip that is about to complete: it moves `currentPage`, or the inner page of a
     * magazine, and queues the rest for the renderer.
     */
    @Override
    public void flipTo(FlipDirection flipDirection) {
        int pageIndex = 0;
        // Nothing happens at either end; only an error is logged.
        if (flipDirection == FlipDirection.NEXT && this.currentPage >= this.views.size() - 1 || flipDirection == FlipDirection.PREVIOUS && this.currentPage == 0) {
            LOG.error("flipWillComplete was called when we were already at the beginning or end. Ignoring");
            return;
        }
        FlippingContainer flippingContainer = (FlippingContainer) this.views.get(this.currentPage);
        this.renderer.beginSection("flipWillComplete");
        boolean flipsInsideMagazine;
        // A magazine page with more inner pages in the flip's direction takes the flip itself. For
        // example, inner page 1 of 3 going NEXT moves to inner page 2 and keeps currentPage; inner
        // page 2 of 3 going NEXT leaves the magazine.
        if (flippingContainer.content instanceof FlipmagDetailViewTablet) {
            FlipmagDetailViewTablet flipmagDetailViewTablet = (FlipmagDetailViewTablet) flippingContainer.content;
            int pageIndex2 = flipmagDetailViewTablet.getPageIndex();
            if (flipDirection == FlipDirection.NEXT && pageIndex2 < flipmagDetailViewTablet.getPageCount() - 1) {
                pageIndex = pageIndex2 + 1;
                flipsInsideMagazine = true;
            } else if (flipDirection == FlipDirection.PREVIOUS && pageIndex2 > 0) {
                pageIndex = pageIndex2 - 1;
                flipsInsideMagazine = true;
            } else {
                flipsInsideMagazine = false;
            }
        } else {
            flipsInsideMagazine = false;
        }
        // currentPage moves by one only when the flip leaves the page; this happens inside the
        // renderer section, and the section is closed even if the step throws.
        if (!flipsInsideMagazine) {
            try {
                int i = this.currentPage;
                int step = flipDirection == FlipDirection.NEXT ? 1 : -1;
                this.currentPage = step + i;
            } catch (Throwable th) {
                this.renderer.endSection();
                throw th;
            }
        }
        this.renderer.endSection();
        FlippingContainer flippingContainer2 = (FlippingContainer) this.views.get(this.currentPage);
        // The task gets the old container, whether the flip stayed inside the magazine, the target
        // inner page (0 when it did not stay inside), and the container that is current now.
        this.renderer.queueEvent(new FlipDeferredTask(this, flipsInsideMagazine, flippingContainer, pageIndex, flippingContainer2));
        this.glView.requestRender();
        // Set together with the render request that was just made.
        this.renderPending = true;
        this.observers.notifyObservers(FlipState.FLIP_WILL_COMPLETE, flipDirection);
        // Called with the page that is current now, which is unchanged when the flip stayed inside
        // a magazine.
        onPageSelected(this.currentPage);
    }

    @Override
    protected void onFlipFinished() {
        super.onFlipFinished();
        // FLIPS_IDLE is reported after super.onFlipFinished has run.
        this.observers.notifyObservers(FlipState.FLIPS_IDLE, null);
    }

    /**
     * Counts the flip, tracks the deepest page reached, and adapts preloadPages to the direction
     * the reader is going.
     */
    @Override
    public void onFlipComplete(FlipDirection flipDirection) {
        int max;
        this.flipCount++;
        // pagesVisible is a count, so page index 3 means 4 pages seen.
        this.pagesVisible = Math.max(this.pagesVisible, this.currentPage + 1);
        final boolean hardwareAccelerated = AndroidUtil.isHardwareAccelerated(this);
        // The view list is updated only when this is the single active flip.
        if (this.activeFlips.get() == 1) {
            FlipboardManager.instance.runOnMainThread(new ViewListUpdater(this, hardwareAccelerated));
        }
        // With maxPages 4 and preloadPages 1, a first NEXT (the last direction is null) gives
        // min(3, 2) = 2; a second NEXT gives max(2, -1) = 2, so the back window stays at 2 and the
        // forward window at 2. A PREVIOUS after that drops it to 1, and a second PREVIOUS raises
        // it to min(2, 4) = 2.
        if (this.lastFlipDirection == flipDirection) {
            if (flipDirection == FlipDirection.NEXT) {
                max = Math.max(2, this.preloadPages - 3);
            } else {
                max = Math.min(this.maxPages - 2, this.preloadPages + 3);
            }
            this.preloadPages = max;
        } else {
            // A change of direction moves the back window by one step within 1..maxPages-1 and
            // records the new direction.
            switch (flipDirection) {
                case NEXT:
                    this.preloadPages = Math.min(this.maxPages - 1, this.preloadPages + 1);
                    break;
                case PREVIOUS:
                    this.preloadPages = Math.max(1, this.preloadPages - 1);
                    break;
                default:
                    break;
            }
            this.lastFlipDirection = flipDirection;
        }
        this.observers.notifyObservers(FlipState.FLIP_FINISHED, flipDirection);
    }

    /**
     * The content view is the container's first child; null for an index outside the list.
     */
    public final View getPageView(int i) {
        return (i < 0 || i >= this.views.size()) ? null : ((FlippingContainer) this.views.get(i)).getChildAt(0);
    }

    /**
     * Every renderer page is flagged stale inside a "clearTextures" section, and a render is
     * requested so the GL side acts on the flags.
     */
    @Override
    protected void onDetachedFromWindow() {
        this.attached = false;
        super.onDetachedFromWindow();
        this.renderer.beginSection("clearTextures");
        try {
            int size = this.views.size();
            for (int i = 0; i < size; i++) {
                // This assumes the renderer has a page for every entry in `views`.
                this.renderer.getPage(i).stale = true;
            }
            this.renderer.getGlView().requestRender();
        } finally {
            this.renderer.endSection();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        this.attached = true;
        super.onAttachedToWindow();
        // The attached flag is set before rendering starts.
        startRendering();
    }

    /**
     * Asks for a texture pass after 100 ms.
     */
    public final void scheduleTexturePass() {
        postTextureTask(100);
    }

    /**
     * Only the first request since the last reset posts the task, after i ms. Later requests only
     * raise the count, and prepareRenderer uses that to notice requests that arrive while it runs.
     */
    public final void postTextureTask(int i) {
        if (this.scheduled.getAndIncrement() == 0) {
            FlipboardManager.instance.postToMainAfter((long) i, this.textureTask);
        }
    }

    /**
     * Captures page i into its FlipPage texture or defers it. Each case is counted in renderStats,
     * and those counts decide whether prepareRenderer posts another pass.
     */
    private void prepareTexture(int i, RenderStats renderStats) {
        if (i >= 0 && i < this.views.size()) {
            FlipPage page = this.renderer.getPage(i);
            FlippingContainer flippingContainer = (FlippingContainer) this.views.get(i);
            // Distance is the absolute gap to the current page.
            int distance = i > this.currentPage ? i - this.currentPage : this.currentPage - i;
            // Farther pages have to stay quiet longer before they are captured: at distance 2 the
            // large window is 160 ms and the small window 310 ms, counted from the last large or
            // small draw to the start of the pass.
            int largeThreshold = (distance * 30) + 100;
            boolean recentSmallDraw = flippingContainer.smallDirty && renderStats.frameStart - flippingContainer.lastSmallDrawTime < ((long) ((distance * 30) + 250));
            boolean recentLargeDraw = flippingContainer.largeDirty && renderStats.frameStart - flippingContainer.lastLargeDrawTime < ((long) largeThreshold);
            // Any page that reaches this point is inside the window, which undoes any release made
            // in prepareRenderer.
            page.stale = false;
            if (page.created) {
                // A page marked created that is not current and drew recently is deferred so it
                // settles first. A clean created page has neither recent flag set, so it is
                // captured again unless the pass is over budget.
                if (distance > 0 && (recentLargeDraw || (!flippingContainer.largeDirty && recentSmallDraw))) {
                    renderStats.deferredCount = renderStats.deferredCount + 1;
                    return;
                } else if (renderStats.overBudget) {
                    renderStats.deferredCount = renderStats.deferredCount + 1;
                    return;
                } else {
                    renderStats.createdCount = renderStats.createdCount + 1;
                }
            } else if (!flippingContainer.smallDirty) {
                return;
            } else {
                if (flippingContainer.largeDirty) {
                    renderStats.largeDirtyCount = renderStats.largeDirtyCount + 1;
                }
                // A recent small draw skips this page without counting it as deferred; both skip
                // counters still cause a repost.
                if (recentSmallDraw) {
                    renderStats.recentSmallSkips = renderStats.recentSmallSkips + 1;
                    if (recentLargeDraw) {
                        renderStats.recentLargeSkips++;
                    }
                    return;
                } else if (renderStats.overBudget) {
                    renderStats.deferredCount = renderStats.deferredCount + 1;
                    return;
                } else {
                    renderStats.updatedCount = renderStats.updatedCount + 1;
                    Log log = LOG;
                    Object[] objArr = {Integer.valueOf(i), Boolean.valueOf(flippingContainer.largeDirty), Boolean.valueOf(flippingContainer.smallDirty)};
                }
            }
            // Captures need no active flip and nothing pending on the main-thread queue; otherwise
            // the page is deferred to a later pass.
            FlipboardManager.assertUiThread();
            if (this.activeFlips.get() != 0 || FlipboardManager.instance.getPendingCount() != 0) {
                renderStats.deferredCount++;
            } else {
                // A null capture is counted as deferred. After a successful capture both dirty
                // flags are cleared so the page is not taken again until it changes.
                PageBitmap capture = ScreenshotPool.instance.capture(flippingContainer);
                if (capture != null) {
                    Log log2 = LOG;
                    Object[] objArr2 = {page.created ? "created" : "updated", Integer.valueOf(page.pageNumber), Integer.valueOf(this.currentPage)};
                    page.setBitmap(capture);
                    flippingContainer.largeDirty = false;
                    flippingContainer.smallDirty = false;
                } else {
                    renderStats.deferredCount++;
                }
            }
            // The flag latches once the deadline passes. It is checked only after a capture
            // attempt, so the first page that gets this far in a pass is always tried.
            if (!renderStats.overBudget) {
                renderStats.overBudget = System.currentTimeMillis() > renderStats.deadline;
            }
        }
    }

    /**
     * Runs one texture pass: it releases pages outside the window, captures pages nearest the
     * current one first, and decides whether to post textureTask again after 50 ms.
     */
    @Override
    protected void prepareRenderer() {
        boolean repost = true;
        // Without a ScreenshotPool the pass does nothing and is not posted again.
        if (ScreenshotPool.instance != null) {
            long currentTimeMillis = System.currentTimeMillis();
            RenderStats renderStats = this.renderStats;
            // The count is read at the start of the pass so that requests arriving during the pass
            // can be detected.
            int scheduledCount = this.scheduled.get();
            renderStats.frameStart = System.currentTimeMillis();
            // 1000 / 80 is 12 in integer math, so a pass has about 12 ms before overBudget is set.
            renderStats.deadline = renderStats.frameStart + ((long) (1000 / 80));
            renderStats.releasedCount = 0;
            renderStats.deferredCount = 0;
            renderStats.recentLargeSkips = 0;
            renderStats.recentSmallSkips = 0;
            renderStats.updatedCount = 0;
            renderStats.createdCount = 0;
            renderStats.overBudget = false;
            int size = this.views.size();
            // While busy the pass ends without posting again.
            if (!isBusy()) {
                int i2;
                int backwardPages = this.preloadPages;
                // Mark pages outside the preload window as stale
                for (i2 = this.currentPage - backwardPages - 1; i2 >= 0; i2--) {
                    // The window runs from currentPage - backwardPages to currentPage +
                    // forwardPages. With maxPages 4, preloadPages 1 and current 5, pages 0..3 and
                    // 9 onward are released and pages 4..8 stay. Only pages not marked created and
                    // not already stale are flagged.
                    FlipPage page = this.renderer.getPage(i2);
                    if (!page.created && !page.stale) {
                        page.stale = true;
                        Log log = LOG;
                        Object[] objArr = {Integer.valueOf(i2)};
                        renderStats.releasedCount = renderStats.releasedCount + 1;
                    }
                }
                // The forward window gets whatever part of maxPages the back window does not use.
                int forwardPages = this.maxPages - backwardPages;
                i2 = this.currentPage + forwardPages + 1;
                while (i2 < size) {
                    FlipPage page2 = this.renderer.getPage(i2);
                    if (!(page2.created || page2.stale)) {
                        page2.stale = true;
                        renderStats.releasedCount = renderStats.releasedCount + 1;
                        Log log2 = LOG;
                        Object[] objArr2 = {Integer.valueOf(i2)};
                    }
                    i2++;
                }
                // An active flip stops the pass after the releases, without posting again.
                if (this.activeFlips.get() > 0) {
                    return;
                }
                // When no bitmap is free or the renderer section is held elsewhere, the pass is
                // posted again after 50 ms instead.
                if (ScreenshotPool.instance.hasBitmap() && this.renderer.tryBeginSection("checkTextures")) {
                    try {
                        prepareTexture(this.currentPage, renderStats);
                        // Pages are visited at distance 1, 2 and so on, forward before backward at
                        // each step, so near pages are captured before the budget runs out.
                        int maxDistance = Math.max(backwardPages, forwardPages);
                        i2 = 1;
                        while (i2 <= maxDistance) {
                            if (i2 <= forwardPages) {
                                prepareTexture(this.currentPage + i2, renderStats);
                            }
                            if (i2 <= backwardPages) {
                                prepareTexture(this.currentPage - i2, renderStats);
                            }
                            i2++;
                        }
                        if (LOG.isDebugEnabled()) {
                            if (((renderStats.createdCount + renderStats.updatedCount) - renderStats.deferredCount) - 0 > 0) {
                                Log log3 = LOG;
                                Object[] objArr3 = {Integer.valueOf(renderStats.createdCount + renderStats.updatedCount), Long.valueOf(System.currentTimeMillis() - currentTimeMillis), Integer.valueOf(this.activeFlips.get()), Integer.valueOf(renderStats.createdCount), Integer.valueOf(renderStats.updatedCount), Integer.valueOf(renderStats.deferredCount), Integer.valueOf(renderStats.recentSmallSkips), Integer.valueOf(renderStats.recentLargeSkips), Integer.valueOf(renderStats.releasedCount)};
                            }
                        }
                        // Run again if work was left over or more passes were requested meanwhile
                        if (this.activeFlips.get() != 0 || !(((renderStats.deferredCount + renderStats.recentSmallSkips) + renderStats.recentLargeSkips > 0) || !scheduled.compareAndSet(scheduledCount, 0))) {
                            // Reached when a flip is active, or when nothing was deferred or
                            // skipped and no request came in during the pass; in the second case
                            // the compareAndSet has reset scheduled to 0. Left-over work leaves
                            // the counter above zero, so postTextureTask posts nothing new and the
                            // repost below is the only one.
                            repost = false;
                        }
                        if (repost) {
                            FlipboardManager.instance.postToMainAfter((long) 50, this.textureTask);
                            return;
                        }
                        return;
                    } finally {
                        // The section is closed on every return from inside the try.
                        this.renderer.endSection();
                    }
                }
                // Reached when no bitmap is free or the section was not acquired.
                FlipboardManager.instance.postToMainAfter((long) 50, this.textureTask);
            }
        }
    }

    /**
     * The shown page's dirty flags are cleared before super.onPageShown runs, so prepareTexture
     * treats it as clean until something marks it dirty again.
     */
    @Override
    protected final void onPageShown(int i) {
        FlippingContainer flippingContainer = (FlippingContainer) this.views.get(i);
        flippingContainer.largeDirty = false;
        flippingContainer.smallDirty = false;
        Log log = LOG;
        Object[] objArr = {Integer.valueOf(i)};
        super.onPageShown(i);
    }

    /**
     * Only logs an error; the caller carries on.
     */
    private static void assertOnUiThread(String str) {
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            LOG.error("View actions must be performed on the UI thread (%s)", str);
        }
    }

    /**
     * Jumps straight to a page without animation, moving visibility and setting every FlipPage's
     * angle to match.
     */
    public synchronized void setCurrentViewIndex(int i) {
        assertOnUiThread("setCurrentViewIndex");
        // Out-of-range indices are clamped to the last page or to 0, and a warning is logged.
        int clamped = TextUtil.clamp(i, 0, this.views.size() - 1);
        if (clamped != i) {
            LOG.warning("Invalid index set in SetCurrentViewIndex (%s). Valid range = 0 - %s. Clamped to %s", Integer.valueOf(i), Integer.valueOf(this.views.size() - 1), Integer.valueOf(clamped));
        }
        // Setting the current page again changes nothing.
        if (clamped != this.currentPage) {
            ((FlippingContainer) this.views.get(clamped)).setVisible(true);
            if (this.currentPage >= 0 && this.currentPage < this.views.size()) {
                ((FlippingContainer) this.views.get(this.currentPage)).setVisible(false);
            }
            this.currentPage = clamped;
            // Pages before the new current one lie turned at 0, and the current page and all after
            // it at PI. Offsets set by setPageOffset are left alone; refreshOrientations
            // recomputes them.
            for (int i2 = 0; i2 < clamped; i2++) {
                this.renderer.getPage(i2).setAngle(0.0f);
            }
            while (clamped < this.views.size()) {
                this.renderer.getPage(clamped).setAngle((float) Math.PI);
                clamped++;
            }
        }
    }

    /**
     * Resets every view's offset to index minus currentPage; with current 2, view 0 gets -2 and
     * view 3 gets 1.
     */
    public final void refreshOrientations() {
        boolean hardwareAccelerated = AndroidUtil.isHardwareAccelerated(this);
        int size = this.views.size();
        while (true) {
            size--;
            if (size >= 0) {
                AndroidUtil.setPageOffset((View) this.views.get(size), hardwareAccelerated, size - this.currentPage);
            } else {
                return;
            }
        }
    }

    /**
     * Takes the full sizes of both specs whatever their modes, so this view always fills what it
     * is offered.
     */
    @Override
    protected void onMeasure(int i, int i2) {
        long currentTimeMillis = System.currentTimeMillis();
        setMeasuredDimension(MeasureSpec.getSize(i), MeasureSpec.getSize(i2));
        // The GL view is measured again only when its size differs from the new one.
        if (this.glView.getMeasuredWidth() != MeasureSpec.getSize(i) || this.glView.getMeasuredHeight() != MeasureSpec.getSize(i2)) {
            this.glView.measure(i, i2);
        }
        // Every container is measured with the same specs as this view.
        Iterator it = this.views.iterator();
        while (it.hasNext()) {
            ((View) it.next()).measure(i, i2);
        }
        if (LOG.isDebugEnabled()) {
            Log log = LOG;
            Object[] objArr = {Long.valueOf(System.currentTimeMillis() - currentTimeMillis)};
        }
    }

    @Override
    protected void onLayout(boolean z, int i, int i2, int i3, int i4) {
        long currentTimeMillis = System.currentTimeMillis();
        // super.onLayout runs first. The page setups below then use viewWidth and viewHeight
        // rather than the width and height computed here.
        super.onLayout(z, i, i2, i3, i4);
        this.renderer.beginSection("onLayout");
        try {
            if (this.views.size() > 0) {
                int i5 = i3 - i;
                int i6 = i4 - i2;
                int size = this.views.size();
                while (true) {
                    size--;
                    if (size < 0) {
                        break;
                    }
                    ((FlippingContainer) this.views.get(size)).layout(0, 0, i5, i6);
                    // Each renderer page is set up full-size at the origin, which assumes the
                    // renderer has one page per entry in `views`.
                    this.renderer.getPage(size).setup(this.verticalFlip, this.viewWidth, this.viewHeight, this.viewWidth, this.viewHeight, 0.0f, 0.0f);
                }
                // Both pull handles are set up with the same geometry as the pages.
                this.renderer.getLeftHandle().setup(this.verticalFlip, this.viewWidth, this.viewHeight, this.viewWidth, this.viewHeight, 0.0f, 0.0f);
                this.renderer.getRightHandle().setup(this.verticalFlip, this.viewWidth, this.viewHeight, this.viewWidth, this.viewHeight, 0.0f, 0.0f);
            }
            if (LOG.isDebugEnabled()) {
                Log log = LOG;
                Object[] objArr = {Long.valueOf(System.currentTimeMillis() - currentTimeMillis)};
            }
        } finally {
            this.renderer.endSection();
        }
    }

    /**
     * Rotates the drawing order by currentPage: with 4 children and current 1, positions 0..3 draw
     * children 1, 2, 3, 0.
     */
    @Override
    protected int getChildDrawingOrder(int i, int i2) {
        return (this.currentPage + i2) % i;
    }

    /**
     * Animates a tile changing in place: snapshots of the old box and the new tile are flipped
     * between at the box's window position. When the container is missing or hidden, or a tile is
     * null, the callback runs on the main thread with no animation.
     */
    public final void updateTileWithFlip(TileView tileView, TileView boxView, FlippingContainer flippingContainer, Runnable flipCompleted) {
        if (flippingContainer == null || !flippingContainer.isVisible() || tileView == null || boxView == null) {
            FlipboardManager.instance.runOnMainThread(flipCompleted);
            return;
        }
        this.renderer.beginSection("updateTileWithFlip");
        if (tileView.getWidth() <= 0 || tileView.getHeight() <= 0) {
            // A tile that was never laid out is measured to exactly the box size so it can be
            // captured.
            tileView.measure(MeasureSpec.makeMeasureSpec(boxView.getWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(boxView.getHeight(), MeasureSpec.EXACTLY));
            tileView.layout(0, 0, tileView.getMeasuredWidth(), tileView.getMeasuredHeight());
        }
        // Both layers use the box's size and window position, so the new tile is shown over
        // exactly the area of the old box.
        int[] location = AndroidUtil.getLocationInWindow(boxView);
        int width = boxView.getWidth();
        int height = boxView.getHeight();
        // The first layer holds the old look, a capture of boxView.
        BufferedLayer bufferedLayer = new BufferedLayer(this, this.renderer, flippingContainer);
        bufferedLayer.setup(true, width, height, this.viewWidth, this.viewHeight, location[0], location[1]);
        bufferedLayer.setBitmap(ScreenshotPool.instance.capture(boxView));
        // The second layer holds the new look, a capture of tileView.
        BufferedLayer bufferedLayer2 = new BufferedLayer(this, this.renderer, flippingContainer);
        bufferedLayer2.setup(true, width, height, this.viewWidth, this.viewHeight, location[0], location[1]);
        bufferedLayer2.setBitmap(ScreenshotPool.instance.capture(tileView));
        // Cleared before the PreDrawWaiter is attached, so that waiter can tell when the tile
        // draws again.
        tileView.drawn = false;
        bufferedLayer2.restart();
        // The two layers are linked both ways, new to old as previous and old to new as next.
        bufferedLayer2.setPrevious(bufferedLayer);
        Log log = flipLog;
        bufferedLayer2.enabled = true;
        bufferedLayer.setNext(bufferedLayer2);
        tileView.getViewTreeObserver().addOnPreDrawListener(new PreDrawWaiter(this, tileView, bufferedLayer2));
        // The new layer is added before the old one.
        this.renderer.add(bufferedLayer2);
        this.renderer.add(bufferedLayer);
        // The callback goes to the renderer's event queue, unlike the early return, which posts it
        // to the main thread.
        if (flipCompleted != null) {
            this.renderer.queueEvent(flipCompleted);
        }
        // The new layer starts at angle 0 and a render is requested to begin the animation.
        bufferedLayer2.setAngle(0.0f);
        this.renderer.getGlView().requestRender();
        this.renderer.endSection();
    }

    /**
     * Hook used by startFlip: returning false refuses a new flip while another is active.
     */
    protected boolean updatePageOrientation() {
        return true;
    }

    /**
     * Prepares the target page's texture and starts a flip. For magazine content with more inner
     * pages, the neighbour page is painted with the next inner page, and a placeholder page is
     * added when there is no neighbour. Returns null when the flip is refused.
     */
    @Override
    protected final FlipPage startFlip(FlipDirection flipDirection, float f, float f2) {
        FlipPage flipPage;
        // Refusing here also skips the FLIP_STARTED notification.
        if (!updatePageOrientation() && this.activeFlips.get() > 0) {
            flipPage = null;
        } else {
            FlippingContainer flippingContainer = (FlippingContainer) this.views.get(this.currentPage);
            boolean addedFakePage = false;
            boolean flipsInsideMagazine;
            if (flippingContainer.content instanceof FlipmagDetailViewTablet) {
                FlipmagDetailViewTablet flipmagDetailViewTablet = (FlipmagDetailViewTablet) flippingContainer.content;
                int pageIndex = flipmagDetailViewTablet.getPageIndex();
                if (flipDirection == FlipDirection.NEXT && pageIndex < flipmagDetailViewTablet.getPageCount() - 1) {
                    pageIndex++;
                    flipsInsideMagazine = true;
                } else if (flipDirection == FlipDirection.PREVIOUS && pageIndex > 0) {
                    pageIndex--;
                    flipsInsideMagazine = true;
                } else {
                    flipsInsideMagazine = false;
                    pageIndex = 0;
                }
                // From here on pageIndex holds the inner page the flip will show.
                if (flipsInsideMagazine) {
                    int targetPage;
                    switch (flipDirection) {
                        case NEXT:
                            targetPage = this.currentPage + 1;
                            // Going NEXT from the last page appends a placeholder so the inner
                            // page has a page to be painted on.
                            if (targetPage == this.views.size()) {
                                // Placeholder page so the flip has a page to land on
                                View fakeView = new View(getContext());
                                fakeView.setTag("fake");
                                insertFlippableView(-1, fakeView);
                                addedFakePage = true;
                            }
                            // The page before the current one is laid flat at 0.
                            this.renderer.getPage(this.currentPage - 1).setAngle(0.0f);
                            break;
                        case PREVIOUS: {
                            // With currentPage 0, previousPage is -1 and is clamped to 0. The
                            // placeholder goes in at index 0 and insertFlippableView moves
                            // currentPage to 1, so index 0 is now the placeholder that receives
                            // the painted inner page.
                            int previousPage = this.currentPage - 1;
                            targetPage = Math.max(0, previousPage);
                            if (previousPage != targetPage) {
                                View fakeView = new View(getContext());
                                fakeView.setTag("fake");
                                insertFlippableView(0, fakeView);
                                addedFakePage = true;
                            }
                            // The current page, which is the shifted one after an insertion, is
                            // laid at PI.
                            this.renderer.getPage(this.currentPage).setAngle((float) Math.PI);
                            break;
                        }
                        default:
                            targetPage = this.currentPage - 1;
                            addedFakePage = false;
                            break;
                    }
                    // A pooled bitmap is painted with the inner page and becomes the target's
                    // texture. The target's dirty flags are cleared so a texture pass does not
                    // overwrite it.
                    if (targetPage < this.views.size()) {
                        FlipPage targetFlipPage = this.renderer.getPage(targetPage);
                        PageBitmap pageBitmap = ScreenshotPool.instance.acquire();
                        flipmagDetailViewTablet.drawPage(new Canvas(pageBitmap.bitmap), pageIndex);
                        targetFlipPage.setBitmap(pageBitmap);
                        ((FlippingContainer) this.views.get(targetPage)).largeDirty = false;
                        ((FlippingContainer) this.views.get(targetPage)).smallDirty = false;
                    }
                }
            } else {
                flipsInsideMagazine = false;
            }
            // Ordinary step to the neighbouring page.
            if (!flipsInsideMagazine) {
                int targetPage;
                switch (flipDirection) {
                    case NEXT:
                        targetPage = this.currentPage + 1;
                        break;
                    case PREVIOUS:
                        targetPage = this.currentPage - 1;
                        break;
                    default:
                        targetPage = this.currentPage - 1;
                        break;
                }
                FlipPage targetFlipPage = this.renderer.getPage(targetPage);
                // When a magazine page is left, the neighbour is captured again now rather than
                // relying on the texture passes.
                if ((flippingContainer.content instanceof FlipmagDetailViewTablet) && targetPage < this.views.size() && targetPage >= 0) {
                    FlippingContainer targetContainer = (FlippingContainer) this.views.get(targetPage);
                    // A placeholder next to the magazine cannot be flipped to: the device gives
                    // haptic feedback and the flip is refused.
                    if (targetContainer.content.getTag() == "fake") {
                        Log log = LOG;
                        performHapticFeedback(1);
                        return null;
                    }
                    targetFlipPage.setBitmap(ScreenshotPool.instance.capture(targetContainer));
                    targetContainer.largeDirty = false;
                    targetContainer.smallDirty = false;
                }
            }
            // super.startFlip may also return null; FLIP_STARTED is reported either way.
            flipPage = super.startFlip(flipDirection, f, f2);
            // The listener is registered only when a placeholder was inserted in this call.
            if (addedFakePage) {
                runAfterFlip(new FlipStateListener(this));
            }
            this.observers.notifyObservers(FlipState.FLIP_STARTED, null);
        }
        return flipPage;
    }

    /**
     * Walks up from the view to the nearest FlippingContainer and returns that container's
     * visibility. When a parent is not a View, for example at the root or when detached, the
     * result is false.
     */
    public static boolean isContainerVisible(View view) {
        View view2 = view;
        while (!(view2 instanceof FlippingContainer)) {
            ViewParent parent = view2.getParent();
            if (!(parent instanceof View)) {
                return false;
            }
            view2 = (View) parent;
        }
        return ((FlippingContainer) view2).isVisible();
    }

    /**
     * Starts an automatic NEXT flip from (0, 0) and drives it with a BounceAnimation at a fixed 10
     * ms period on the shared timer.
     */
    public final AnimationTask startFlipAnimation(float dst, int duration) {
        int currentPageIndex = getPageTotalOffset();
        // Pages marked created at the offset position and the one after it get new screenshots
        // before the flip starts.
        if (this.renderer.getPage(currentPageIndex).created) {
            this.renderer.getPage(currentPageIndex).setBitmap(getPageBitmap(currentPageIndex));
        }
        if (this.renderer.getPage(currentPageIndex + 1).created) {
            FlipPage nextPage = this.renderer.getPage(currentPageIndex + 1);
            currentPageIndex++;
            nextPage.setBitmap(getPageBitmap(currentPageIndex));
        }
        BounceAnimation task = null;
        // Returns null, and schedules nothing, when startFlip refuses.
        FlipPage page = startFlip(FlipDirection.NEXT, 0.0f, 0.0f);
        if (page != null) {
            page.setEnabled(true);
            task = new BounceAnimation(this, dst, duration, page);
            FlipboardManager.instance.sharedTimer.scheduleAtFixedRate(task, 0L, 10L);
        }
        return task;
    }

    /** The observer hears the next flip states; FlipStateListener removes itself once idle. */
    public final void runAfterFlip(Observer observer) {
        addObserver(observer);
    }

    /** The reader turned to this page (a released flip will complete there). */
    public void onPageSelected(int page) {
    }

    protected boolean allowsAutoFlip() {
        return true;
    }

    public final void setBouncing(boolean bouncing) {
        this.bouncing = bouncing;
    }

    /** The bounce of startFlipAnimation is over: its page no longer turns. */
    public void onBounceComplete() {
        FlipboardManager.instance.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                onPageSettled();
            }
        });
    }

    /** A view may animate its layout only on the page shown. */
    public static boolean canAnimate(View view) {
        return isContainerVisible(view);
    }

    public final boolean isFlipping() {
        return this.activeFlips.get() > 0;
    }

    /** Takes new pictures of every page. */
    public final void refreshPages() {
        for (Object container : this.views) {
            ((FlippingContainer) container).markDirty();
        }
        scheduleTexturePass();
    }
}
