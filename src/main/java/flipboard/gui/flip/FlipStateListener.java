/*
 * Watches flip state events: on FLIPS_IDLE it posts a FakeViewRemover to the main thread and
 * removes itself as observer; other states are ignored.
 */
package flipboard.gui.flip;

import flipboard.service.FlipboardManager;
import flipboard.util.Observer;

final class FlipStateListener implements Observer {
  final FlipContainer host;
  FlipStateListener(FlipContainer host) {
    this.host = host;
  }

  @Override
  public final  void onEvent(Object obj, Object obj1, Object obj2) {
    if ((FlipState)obj1 == FlipState.FLIPS_IDLE) {
      FlipboardManager.instance.postToMain(new FakeViewRemover(this));
      host.removeObserver(this);
    }
  }
}
