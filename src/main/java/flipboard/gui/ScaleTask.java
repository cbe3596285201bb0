/*
 * Task given to ImageLoader.execute that builds the view's scaled bitmap, prepares it, then
 * requests a redraw and posts it for display; a null result does nothing.
 */
package flipboard.gui;

final class ScaleTask implements Runnable {
  final ScaledImageView owner;

  ScaleTask(final ScaledImageView owner) {
    this.owner = owner;
  }

  @Override
  public final void run() {
    flipboard.io.ImageError prepared = owner.prepareScaledBitmap();

    if (prepared != null) {
      prepared.prepare();
      owner.postInvalidate();
      // Ensure that the image gets displayed
      owner.postBitmapDisplay(prepared);
    }
  }
}
