/*
 * Image load listener for a tablet image detail view that acts only when a bitmap load reports an
 * error. In that case it posts a BackgroundColorRunnable to the main thread, which sets the detail
 * background color. Changes in fetch state are ignored.
 */
package flipboard.gui.item;

import flipboard.io.FetchState;
import flipboard.io.ImageError;
import flipboard.gui.ImageStateListener;
import flipboard.service.FlipboardManager;

final class ImageDetailLoadListener implements ImageStateListener {
    final ImageDetailTabletView view;

    ImageDetailLoadListener(ImageDetailTabletView tabletView) {
        view = tabletView;
    }

    @Override
    public final void onBitmapLoaded(ImageError imageError) {
        if (imageError.isError()) {
            FlipboardManager.instance.postToMain(new BackgroundColorRunnable(this));
        }
    
    }

    @Override
    public final void onLoadStateChanged(FetchState fetchState) {
    }
}
