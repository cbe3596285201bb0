/*
 * Finds the host's view tagged "fake" and removes it from the host's flippable views;
 * FlipStateListener posts this once flips go idle.
 */
package flipboard.gui.flip;

import android.view.View;

final class FakeViewRemover implements Runnable {

  FakeViewRemover(FlipStateListener flipstatelistener) {
    super();
    owner = flipstatelistener;
  }

  @Override
  public final  void run() {
    View view = owner.host.findViewWithTag("fake");
    owner.host.removeFlippableView(view);
  }

  final FlipStateListener owner;
}
