/*
 * Shows one long WebView document as a stack of flippable pages, one FlipPage per page-sized
 * slice, paged sideways on tablets and downward otherwise. loadedPages marks pages that need a new
 * bitmap. prepareRenderer marks far pages for release and captures nearby dirty pages through
 * loadPage and getPageBitmap, while scheduleTextureCheck arms a 100 ms FlipAutoTask. Flips change
 * currentPage and queue FlipToPageTask or ScrollToPageTask on the renderer, which scroll the web
 * view and call the page script's FLDidFlipToPageAtIndex.
 */
package flipboard.gui.flip;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import flipboard.activities.FlipboardActivity;
import flipboard.app.FlipboardApplication;
import flipboard.gui.item.FlipmagDetailView;
import flipboard.gui.item.InflateableDetailView.DetailActionBar;
import flipboard.gui.item.ItemProvider;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.util.Log;

import java.util.BitSet;
import java.util.HashMap;
import java.util.Map;
import java.util.TimerTask;

public class FlipmagWebPager extends AbstractFlipView implements ItemProvider {
  protected DetailActionBar detailActionBar;
  protected WebView webView;
  protected FlipmagDetailView detailView;
  public FeedItem feedItem;

  /**
   * This is chosen once at construction: tablets page sideways using pageWidth and scrollX, other
   * devices page downward using pageHeight and scrollY, and every geometry check and scroll
   * branches on it.
   */
  public boolean horizontal = FlipboardApplication.instance.isTablet();

  protected TimerTask checkTimer;
  /**
   * Bit i set means page i needs a new bitmap from getPageBitmap; loadPage clears the bit once a
   * capture succeeds, and all access synchronizes on this set.
   */
  protected final BitSet loadedPages;
  public final FlipboardManager serviceHub;
  protected float totalHeight;
  public float pageHeight;
  protected float totalWidth;
  protected float pageWidth;
  /**
   * Pages kept loaded on each side of currentPage, fixed at construction from getCacheSize as 2, 3
   * or 4.
   */
  protected final int preloadRange;
  protected boolean pageDirty;
  /**
   * Maps a page index to a mode string; FlipToPageTask reads it after each flip to show or hide
   * the action bar.
   */
  public Map pageModes;
  public float scale;
  /**
   * When set, both touch handlers return false without passing the event to the superclass.
   */
  public boolean touchBlocked;
  /**
   * Holds the index last passed to getPageBitmap; the capture itself does not use it.
   */
  protected int targetIndex;

  public FlipmagWebPager(Context context) {
    super(context);
    serviceHub = FlipboardManager.instance;
    pageHeight = 0.0F;
    pageWidth = 0.0F;
    scale = 1.0F;
    pageDirty = false;
    totalHeight = 0.0F;
    autoFlipEnabled = false;
    loadedPages = new BitSet();
    pageModes = new HashMap();
    ((FlipboardApplication) serviceHub.getContext()).getTotalMemory();
    preloadRange = getCacheSize();
  }

  /** Number of pages kept loaded on each side of the current page, based on total memory. */
  @Override
  protected final int getCacheSize() {
    long totalMemory = ((FlipboardApplication) FlipboardManager.instance.getContext()).getTotalMemory();
    // Example: totalMemory 0x28000000 is not below 0x20000000 but is below 0x30000000, giving 3.
    return totalMemory < 0x30000000L ? (byte)(totalMemory < 0x20000000L ? 2 : 3) : 4;
  }

  public final void setWebView(WebView webView) {
    this.webView = webView;
  }

  public final void preparePage(int height) {
    totalHeight = height;
  }

  public final void setTotalWidth(int width) {
    totalWidth = width;
  }

  /**
   * Gives the renderer a pull handle on each side, created only if absent. It then installs a new
   * FlipPage at angle π for every index below getPageTotal and marks every page dirty, so the next
   * texture check captures them all.
   */
  public final void updatePageOrientation() {
    int i = getPageTotal();
    if (renderer.getLeftPullHandle() == null) {
      LeftPullHandle leftpullhandle = new LeftPullHandle(this, renderer);
      leftpullhandle.setVisible(false);
      leftpullhandle.setAngle(0.0F);
      leftpullhandle.setDimensions(verticalFlip, viewWidth, viewHeight, viewWidth, viewHeight, 0.0F, 0.0F);
      renderer.setLeftPullHandle(leftpullhandle);
    }
    if (renderer.getRightPullHandle() == null) {
      RightPullHandle rightpullhandle = new RightPullHandle(this, renderer);
      rightpullhandle.setVisible(false);
      rightpullhandle.setAngle((float) Math.PI);
      rightpullhandle.setDimensions(verticalFlip, viewWidth, viewHeight, viewWidth, viewHeight, 0.0F, 0.0F);
      renderer.setRightPullHandle(rightpullhandle);
    }
    for (int j = 0; j < i; j++) {
      FlipPage flippage = new FlipPage(this, renderer);
      flippage.setAngle((float) Math.PI);
      flippage.setDimensions(verticalFlip, viewWidth, viewHeight, viewWidth, viewHeight, 0.0F, 0.0F);
      renderer.setPage(flippage, j);
    }

    synchronized (loadedPages) {
      loadedPages.set(0, renderer.getPageCount());
    }
    scheduleTextureCheck();
  }

  /**
   * Grows the page list so index i exists and marks pages for recapture: -1 marks all, 0 marks
   * pages 0 and 1, and any other index marks only itself. Nothing happens until
   * updatePageOrientation has created pages; e.g. 3 pages and i = 5 create pages 3, 4 and 5.
   */
  public final void ensurePages(int i) {
    if (renderer.getPageCount() == 0) {
      return;
    }

    if (i >= renderer.getPageCount()) {
      for (int j = renderer.getPageCount(); j <= i; j++) {
        FlipPage flippage = new FlipPage(this, renderer);
        flippage.setAngle((float) Math.PI);
        flippage.setDimensions(verticalFlip, viewWidth, viewHeight, viewWidth, viewHeight, 0.0F, 0.0F);
        renderer.setPage(flippage, j);
      }

    }
    synchronized (loadedPages) {
      if (i == -1) {
        loadedPages.set(0, renderer.getPageCount());
      } else {
        if (i == 0) {
          loadedPages.set(i + 1);
        }
        loadedPages.set(i);
      }
    }
    scheduleTextureCheck();
  }

  public final void setDetailView(FlipmagDetailView flipmagdetailview) {
    detailView = flipmagdetailview;
  }

  /**
   * Returns the web view while at least 1.5 pages remain past the scroll offset, and null
   * otherwise, which refuses the flip. Example with pageHeight 800 and totalHeight 2400: scrollY
   * 800 gives 2000 < 2400, so the flip is allowed; scrollY 1600 gives 2800, so null.
   */
  @Override
  protected final View getNextView() {
    Log log = FlipmagDetailView.FLIPMAG_LOG;
    Object aobj[] = new Object[5];
    aobj[0] = Integer.valueOf(webView.getScrollY());
    aobj[1] = Float.valueOf(pageHeight);
    aobj[2] = Float.valueOf((float) webView.getScrollY() + pageHeight);
    aobj[3] = Float.valueOf(totalHeight);
    aobj[4] = Float.valueOf(scale);

    Log log2 = FlipmagDetailView.FLIPMAG_LOG;
    Object aobj1[] = new Object[5];
    aobj1[0] = Integer.valueOf(webView.getScrollX());
    aobj1[1] = Float.valueOf(pageWidth);
    aobj1[2] = Float.valueOf((float) webView.getScrollX() + pageWidth);
    aobj1[3] = Float.valueOf(totalWidth);
    aobj1[4] = Float.valueOf(scale);

    if (horizontal && (float) webView.getScrollX() + pageWidth * 1.5F >= totalWidth) {
      return null;
    }
    if (!horizontal && (float) webView.getScrollY() + pageHeight * 1.5F >= totalHeight) {
      return null;
    } else {
      return webView;
    }
  }

  /**
   * Refuses a backward flip with null on page 0 or when the scroll offset is under half a page.
   * Example: pageHeight 800 and scrollY 300 give 300 - 800 = -500 < -400, so null.
   */
  @Override
  protected final View getPreviousView() {
    Log log = FlipmagDetailView.FLIPMAG_LOG;
    Object aaobj[] = new Object[5];
    aaobj[0] = Integer.valueOf(webView.getScrollY());
    aaobj[1] = Float.valueOf(pageHeight);
    aaobj[2] = Float.valueOf((float) webView.getScrollY() + pageHeight);
    aaobj[3] = Float.valueOf(totalHeight);
    aaobj[4] = Float.valueOf(scale);

    Log log2 = FlipmagDetailView.FLIPMAG_LOG;
    Object aobj[] = new Object[5];
    aobj[0] = Integer.valueOf(webView.getScrollX());
    aobj[1] = Float.valueOf(pageWidth);
    aobj[2] = Float.valueOf((float) webView.getScrollX() + pageWidth);
    aobj[3] = Float.valueOf(totalWidth);
    aobj[4] = Float.valueOf(scale);
    if (horizontal && (currentPage == 0 || (float) webView.getScrollX() - pageWidth < pageWidth * -0.5F)) {
      return null;
    }
    if (!horizontal && (currentPage == 0 || (float) webView.getScrollY() - pageHeight < pageHeight * -0.5F)) {
      return null;
    } else {
      return webView;
    }
  }

  /* Captures the detail view regardless of the index; the index is only remembered */
  @Override
  public final PageBitmap getPageBitmap(int i) {
    Log log = FlipmagDetailView.FLIPMAG_LOG;
    Object aobj[] = new Object[2];
    aobj[0] = Integer.valueOf(i);
    aobj[1] = Float.valueOf((float) i * pageHeight);
    targetIndex = i;

    return ScreenshotPool.instance.capture(detailView);
  }

  /**
   * Scrolls to the top to capture the first page, then scrolls back to currentPage times the page
   * size; the returned bitmap always shows page 0.
   */
  public final PageBitmap snapshotPage() {
    // Get page 0 image
    webView.scrollTo(0, 0);
    PageBitmap pageBitmap = ScreenshotPool.instance.capture(webView);
    if (horizontal) {
      webView.scrollTo(Math.round(pageWidth * (float) currentPage), 0);
      return pageBitmap;
    } else {
      webView.scrollTo(0, Math.round(pageHeight * (float) currentPage));
    }
    return pageBitmap;
  }

  /**
   * Counts whole pages only, truncated: totalHeight 2500 and pageHeight 800 give 3. While the page
   * size is still 0, the float division yields Infinity, which casts to Integer.MAX_VALUE, or NaN,
   * which casts to 0, if the total is 0 too.
   */
  @Override
  public final int getPageTotal() {
    if(horizontal) {
      return (int)(totalWidth / pageWidth);
    } else {
      return (int)(totalHeight / pageHeight);
    }
  }

  @Override
  public final FeedItem getFeedItem() {
    return null;
  }

  /**
   * Moves currentPage one step with no bounds check here, then queues FlipToPageTask on the
   * renderer to render, notify the page script and update the action bar.
   */
  @Override
  public final void flipTo(FlipDirection direction) {
    currentPage =
      currentPage +
      (direction == FlipDirection.NEXT ? 1 : -1);
    renderer.queueEvent(new FlipToPageTask(this));
    renderPending = true;
  }

  @Override
  public final void onFlipComplete(FlipDirection direction) {
    flipCount = 1 + flipCount;
    // pagesVisible keeps the furthest page reached as a count: reaching page 4 makes it at least
    // 5.
    pagesVisible = Math.max(pagesVisible, currentPage + 1);
    Log log = LOG;
    Object absObj[] = new Object[3];
    absObj[0] = Integer.valueOf(currentPage);
    absObj[1] = pageModes.get(Integer.valueOf(currentPage));
    absObj[2] = pageModes;
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    super.onLayout(changed, l, t, r, b);
    // Each child is laid out to fill this view's whole area, whatever size it measured.
    for (int i = 0; i < getChildCount(); i++)
      getChildAt(i).layout(0, 0, r - l, b - t);

  }

  @Override
  protected final void flipToPage(int index) {
    super.flipToPage(index);

    // After the superclass handles the jump, the scroll to the target offset is queued on the
    // renderer as a ScrollToPageTask.
    renderer.queueEvent(new ScrollToPageTask(this, index));
  }

  @Override
  protected final void prepareRenderer() {
    // Counts pages newly marked for release in this pass; a nonzero count triggers requestRender2
    // below.
    int success = 0;
    if (!((FlipboardActivity) getContext()).isResumed() || renderer.getPageCount() == 0)
      return;

    // mark pages far before the current one for release, page 0 is kept
    for(int i = currentPage - preloadRange; --i > 0;) {
      // Walks from currentPage - preloadRange - 1 down to 1; e.g. currentPage 10 and preloadRange
      // 3 visit 6 down to 1, so page 0 is never marked.
      FlipPage page = renderer.getPage(i);
      if (!page.textureReleased && !page.releaseRequested) {
        success++;
        page.releaseRequested = true;
      }
    }

    // mark pages far after the current one for release
    for(int i = currentPage + preloadRange; ++i <= getPageTotal();) {
      // Walks from currentPage + preloadRange + 1 up to getPageTotal inclusive; the null check
      // skips indexes that have no page.
      FlipPage flippage1 = renderer.getPage(i);
      if (flippage1 != null && !flippage1.textureReleased && !flippage1.releaseRequested) {
        success++;
        flippage1.releaseRequested = true;
      }
    }

    // With a flip in progress the release marks stay set, but this pass captures no bitmaps.
    if(activeFlips.get() > 0) {
      return;
    }

    // The renderer lock is held for all captures and released in finally, including on the early
    // returns.
    renderer.lock("web view checkTextures");

    try {
      if (success > 0) {
        Log log = LOG;
        Object aobj[] = new Object[1];
        aobj[0] = Integer.valueOf(success);
        requestRender2();
      }
      // Pages load in this order: the current page, then currentPage+1, currentPage-1, +2, -2 out
      // to preloadRange, then page 0. The first failed capture schedules another check 100 ms
      // later and stops this pass, so the page whose capture failed is retried then.
      if (!loadPage(currentPage)) {
        scheduleTextureCheck();
        return;

      }

      for(int i = 1; i <= preloadRange; i++) {
        if (!loadPage(currentPage + i)) {
          scheduleTextureCheck();
          return;

        }
        if (!loadPage(currentPage - i)) {
          scheduleTextureCheck();
          return;

        }
      }

      // Page 0 is loaded as well, but a failure here schedules no retry.
      loadPage(0);
    } finally {
      renderer.unlock();
    }
  }

  /**
   * Returns false only when a needed capture comes back null; out-of-range indexes, and pages
   * neither dirty nor released, count as success. On success it clears the dirty bit and installs
   * the bitmap; on failure the bit stays set, so the page is captured again on a later pass.
   */
  private boolean loadPage(int i) {
    boolean flag = true;
    if (i >= 0 && i < renderer.getPageCount()) {
      synchronized (loadedPages) {
        FlipPage flippage = renderer.getPage(i);

        if (loadedPages.get(i) || flippage.textureReleased) {
          Log log = LOG;
          Object aobj[] = new Object[1];
          aobj[0] = Integer.valueOf(i);
          PageBitmap pagebitmap = getPageBitmap(i);

          if (pagebitmap == null) {
            Log log2 = LOG;
            Object aobj2[] = new Object[1];
            aobj2[0] = Integer.valueOf(i);
            flag = false;
          } else {
            loadedPages.clear(i);
            renderer.getPage(i).setPageBitmap(pagebitmap);
          }
        }
      }
    }
    return flag;
  }

  /**
   * Keeps at most one check pending: the previous FlipAutoTask is cancelled before a new one is
   * scheduled on the shared timer 100 ms out.
   */
  private void scheduleTextureCheck() {
    cancelScheduledCheck();
    checkTimer = new FlipAutoTask(this);
    serviceHub.sharedTimer.schedule(checkTimer, 100L);
  }

  private void cancelScheduledCheck() {
    if (checkTimer != null) {
      checkTimer.cancel();
      checkTimer = null;
    }
  }

  @Override
  public final void pause() {
    Log log = LOG;
    // Cancelling first stops a pending texture check from running after the pause.
    cancelScheduledCheck();
    super.pause();
  }

  @Override
  public final void resume() {
    Log log = LOG;
    super.resume();
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent motionevent) {
    // Returning false here lets child views receive the events instead of this view intercepting
    // them.
    if (!touchBlocked) {
      return super.onInterceptTouchEvent(motionevent);
    } else {
      return false;
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent motionevent) {
    if (!touchBlocked) {
      return super.onTouchEvent(motionevent);
    } else {
      return false;
    }
  }
}
