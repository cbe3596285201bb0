package flipboard.gui.flip;

import flipboard.util.Log;

/** Runnable that swaps the visibility of two views and requests a render */
final class FlipPairTask implements Runnable {
  final FlipContainer owner;
  final FlippingContainer firstView;
  final FlippingContainer secondView;

  FlipPairTask(FlipContainer owner, FlippingContainer first, FlippingContainer second) {
    this.owner = owner;
    this.firstView = first;
    this.secondView = second;
  }

  @Override
  public final void run() {
    // Hides the first view before showing the second, then requests a render so the swap is drawn.
    this.firstView.setVisible(false);
    this.secondView.setVisible(true);
    Log log = this.owner.flashLog;
    this.owner.renderer.requestRender(true);
  }
}
