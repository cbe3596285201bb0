/*
 * Reveals a video item's play view once its image load ends, success or failure alike, by posting
 * VideoItemVisibilityRunnable to the main thread.
 */
package flipboard.gui.item;

import flipboard.gui.ImageStateListener;
import flipboard.io.FetchState;
import flipboard.io.ImageError;
import flipboard.service.FlipboardManager;

final class VideoItemListener implements ImageStateListener {
	final VideoItemView view;

	VideoItemListener(VideoItemView videoItemView) {
		this.view = videoItemView;
	}

	@Override
	public final void onBitmapLoaded(ImageError result) {
		FlipboardManager.instance.runOnMainThread(new VideoItemVisibilityRunnable(this));
	}
	
    @Override
    public final void onLoadStateChanged(FetchState state) {
        // nop
    }
}
