/*
 * Runs on the main thread after each pre-draw. Once the tile view reports drawn, it disables the
 * buffered layer and removes the pre-draw listener; until then it does nothing, so the next
 * pre-draw checks again.
 */
package flipboard.gui.flip;

import android.view.ViewTreeObserver;

import flipboard.util.Log;

final class PreDrawRemover implements Runnable {

  PreDrawRemover(PreDrawWaiter predrawwaiter, ViewTreeObserver.OnPreDrawListener onpredrawlistener) {
    super();
    owner = predrawwaiter;
    listener = onpredrawlistener;
  }

  @Override
  public final  void run() {
    if (owner.listView.drawn) {
      Log log = owner.host.flashLog;
      owner.flipView.enabled = false;
      owner.listView.getViewTreeObserver().removeOnPreDrawListener(listener);
      return;
    } else {
      Log log1 = owner.host.flashLog;
      return;
    }
  }

  final ViewTreeObserver.OnPreDrawListener listener;
  final PreDrawWaiter owner;
}
