package flipboard.gui.flip;

import android.view.ViewTreeObserver;

import flipboard.gui.toc.TileView;
import flipboard.service.FlipboardManager;

/**
 * Checks on every pre-draw whether the tile view has been drawn,
 * so the buffered layer can be disabled afterwards
 */
final class PreDrawWaiter implements ViewTreeObserver.OnPreDrawListener {
  final FlipContainer host;
  final TileView listView;
  final BufferedLayer flipView;

  PreDrawWaiter(FlipContainer animationutil, TileView tileview, BufferedLayer bufferedlayer) {
    host = animationutil;
    listView = tileview;
    flipView = bufferedlayer;
  }

  @Override
  public final  boolean onPreDraw() {
    // Returning true never cancels this draw. The drawn check runs later on the UI thread, which
    // removes this listener once the tile view is drawn.
    FlipboardManager.instance.runOnMainThread(new PreDrawRemover(this, this));
    return true;
  }
}
