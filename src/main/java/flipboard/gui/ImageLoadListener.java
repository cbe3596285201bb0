/*
 * Turns image fetch events into display changes on an FLImageView. Each event's state first goes
 * to onImageReady and is then mapped to a loading, paused, failed, not found or timeout display,
 * and the last three also show the offline message. On Ready the listener stops observing the
 * request and cancels the owner's pending button and layout updates. It then decodes the image
 * unless the content type or length rules it out.
 */
package flipboard.gui;

import flipboard.io.ImageLoader;

final class ImageLoadListener extends flipboard.io.ImageObserver {
  final FLImageView owner;

  ImageLoadListener(FLImageView owner) {
    this.owner = owner;
  }

  @Override
  public final void onEvent(Object request, Object status, Object resp) {
    final flipboard.io.ImageRequest ir = (flipboard.io.ImageRequest) request;
    final flipboard.io.FetchState newState = (flipboard.io.FetchState) status;
    final flipboard.io.LoadResponse response = (flipboard.io.LoadResponse) resp;

    owner.onImageReady(newState);

    switch (newState) {
      case Loading:
        owner.showLoading("loading", true, false);
        break;
      case Paused:
        owner.showLoading("paused", false, true);
        break;
      case Failed:
        owner.showLoading("failed", false, true);
        owner.showOfflineMessage();
        break;
      case NotFound:
        owner.showBitmap(null, "not found", true);
        owner.showOfflineMessage();
        break;
      case Timeout:
        owner.showLoading("timeout", false, true);
        owner.showOfflineMessage();
        break;
      case Ready: {
        synchronized (owner) {
          ir.removeObserver(this);
          // A listener from an earlier request must not overwrite the image; holding the lock
          // keeps this check and the two cancels together.
          if (owner.imageObserver != this) {
            return;
          }
          owner.cancelButtonUpdate();
          owner.cancelLayout();
        }

        String ctype = response.getContentType();
        // A missing content type is accepted; any type not starting with image/ shows the bad
        // ctype message instead.
        if (ctype == null || ctype.startsWith("image/")) {
          long size = response.getContentLength();
          // 10 MB
          if (size > 10485760L) {
            owner.showBitmap(null, "too big: " + size, true);
          } else {
            owner.showBitmap(ImageLoader.instance.decode(ir, !owner.imageLayer.isScalingEnabled()), "ready", false);
          }
        } else {
          owner.showBitmap(null, "bad ctype: " + ctype, true);
        }
        break;
      }
      default: {
        owner.showLoading(newState.toString(), true, false);
        break;
      }
    }
  }
}
