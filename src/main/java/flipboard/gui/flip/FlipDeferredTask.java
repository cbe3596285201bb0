package flipboard.gui.flip;

import flipboard.gui.item.FlipmagDetailViewTablet;
import flipboard.util.Log;

/** Runnable for finishing a single view flip, either by letting the tablet
 detail view flip to a page or by swapping two containers. */
final class FlipDeferredTask implements Runnable {
  final FlipContainer host;
  final boolean immediate;
  final FlippingContainer view;
  final int index;
  final FlippingContainer nextView;
  FlipDeferredTask(FlipContainer host, boolean immediate, FlippingContainer view, int index, FlippingContainer nextView) {
    this.host = host;
    this.immediate = immediate;
    this.view = view;
    this.index = index;
    this.nextView = nextView;
  }

  @Override
  public final void run() {
    // When immediate, view.content must be a FlipmagDetailViewTablet or the cast throws; otherwise
    // nextView must be non-null.
    if (this.immediate) {
      FlipmagDetailViewTablet flipmagdetailviewtablet = (FlipmagDetailViewTablet) view.content;
      flipmagdetailviewtablet.flipToPage(index);
    } else {
      view.setVisible(false);
      nextView.setVisible(true);
    }
    // Both branches end with the same render request so either change is drawn.
    Log log = host.flashLog;
    host.renderer.requestRender(true);
  }
}
