/*
 * Receives an audio item's image load result and posts an AudioImageUpdater through the view's
 * manager, so the image views are changed on the main thread.
 */
package flipboard.gui.item;

import flipboard.gui.FLImageView;
import flipboard.gui.ImageStateListener;
import flipboard.io.FetchState;
import flipboard.io.ImageError;

final class AudioItemImageListener implements ImageStateListener {
    final AudioItemView view;
    final FLImageView imageView;
    final FLImageView thumbView;

    AudioItemImageListener(AudioItemView audioItemView, FLImageView imageView, FLImageView thumbView) {
        view = audioItemView;
        this.imageView = imageView;
        this.thumbView = thumbView;
    }

    @Override
    public final void onBitmapLoaded(ImageError result) {
        view.manager.runOnMainThread(new AudioImageUpdater(this, result));
    }

    @Override
    public final void onLoadStateChanged(FetchState state) {
    }
}
