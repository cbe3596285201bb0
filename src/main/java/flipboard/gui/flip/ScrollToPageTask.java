/*
 * The renderer runs this task, queued by flipToPage. It scrolls the web view to pageIndex times
 * the page width or height, rounded up, then calls the page script with the host's currentPage.
 */
package flipboard.gui.flip;

final class ScrollToPageTask implements Runnable {

  ScrollToPageTask(FlipmagWebPager flipwebpager1, int i) {
    super();
    host = flipwebpager1;
    pageIndex = i;
  }

  @Override
  public final void run() {
    if (host.horizontal)
      host.webView.scrollTo((int)Math.ceil((float)pageIndex * host.pageWidth), 0);
    else
    if (!host.horizontal)
      host.webView.scrollTo(0, (int)Math.ceil(pageIndex * host.pageHeight));
    host.webView.loadUrl((new StringBuilder()).append("javascript:FLDidFlipToPageAtIndex(").append(host.currentPage).append(")").toString());
  }

  private final FlipmagWebPager host;
  private final int pageIndex;
}
