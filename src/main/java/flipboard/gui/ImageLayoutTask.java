/*
 * Hands a bitmap and a size point to the owner's image layer, along with the owner's focus point
 * as it is at run time.
 */
package flipboard.gui;

import android.graphics.Point;

final class ImageLayoutTask implements Runnable {
  final FLImageView owner;
  final flipboard.io.ImageError bitmap;
  final Point point;

  ImageLayoutTask(FLImageView owner, flipboard.io.ImageError bitmap, Point point) {
    this.owner = owner;
    this.bitmap = bitmap;
    this.point = point;
  }

  @Override
  public final void run() {
    owner.imageLayer.setImage(bitmap, owner.focusPoint, point);
  }
}
