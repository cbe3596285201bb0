package flipboard.gui.flip;

import android.view.View;

import flipboard.util.AndroidUtil;

/** Helper Runnable that makes all of the host's views appear or
 disappear, passing each view's offset from the current page. */
final class ViewListUpdater implements Runnable {
  final FlipContainer host;
  final boolean visible;

  ViewListUpdater(FlipContainer animationutil, boolean flag) {
    this.host = animationutil;
    this.visible = flag;
  }

  @Override
  public final  void run() {
    int i = host.views.size();
    // Walks from the last view down to index 0; an empty list exits at once. The offset is
    // negative before the current page: with currentPage 2, view 0 gets -2.
    do {
      i--;
      if (i < 0) {
        break;
      }
      View view = (View) host.views.get(i);
      AndroidUtil.animateVisibility(view, visible, i - host.currentPage);
    } while (true);
  }
}
