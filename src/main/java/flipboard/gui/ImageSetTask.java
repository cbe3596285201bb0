/*
 * Passes a bitmap to the view's showBitmap on the main thread, unless windowPosition is back at
 * its detached value.
 */
package flipboard.gui;

final class ImageSetTask implements Runnable {
  final ScaledImageView owner;
  final flipboard.io.ImageError bitmap;

  ImageSetTask(ScaledImageView owner, flipboard.io.ImageError bitmap) {
    this.owner = owner;
    this.bitmap = bitmap;
  }

  @Override
  public final void run() {
    if (owner.windowPosition != Integer.MIN_VALUE) {
      owner.showBitmap(bitmap);
    }
  }
}
