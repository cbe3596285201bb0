package flipboard.gui.flip;

import android.view.View;

import flipboard.util.AndroidUtil;
import flipboard.util.Log;

final class FlipToPageTask implements Runnable {

  FlipToPageTask(FlipmagWebPager flipwebpager1) {
    super();
    host = flipwebpager1;
  }

  @Override
  public final void run() {
    Log log = host.flashLog;
    host.renderer.requestRender(true);
    // Tells the page script which index is now shown.
    host.webView.loadUrl((new StringBuilder()).append("javascript:FLDidFlipToPageAtIndex(").append(host.currentPage).append(")").toString());
    // The current page's mode drives the action bar: "hidden" gives INVISIBLE, "card" or
    // "buttons" give VISIBLE; other or missing modes leave it unchanged.
    if (host.pageModes.containsKey(Integer.valueOf(host.currentPage))) {
      String s = (String)host.pageModes.get(Integer.valueOf(host.currentPage));
      if (s.equals("hidden"))
        AndroidUtil.setVisibility(host.detailActionBar, View.INVISIBLE);
      else
      if (s.equals("card") || s.equals("buttons"))
        AndroidUtil.setVisibility(host.detailActionBar, View.VISIBLE);
    }
  }

  private final FlipmagWebPager host;
}
