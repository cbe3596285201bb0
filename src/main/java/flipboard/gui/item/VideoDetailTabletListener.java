/*
 * Watches the tablet video detail image and posts a main-thread task that fills the container with
 * the video background color, but only when the load fails.
 */
package flipboard.gui.item;

import flipboard.gui.ImageStateListener;
import flipboard.io.FetchState;
import flipboard.io.ImageError;
import flipboard.service.FlipboardManager;

final class VideoDetailTabletListener implements ImageStateListener {
	final VideoDetailTabletView view;

	VideoDetailTabletListener(VideoDetailTabletView videoDetailTabletView) {
		this.view = videoDetailTabletView;
	}

	@Override
	public final void onBitmapLoaded(ImageError result) {
		if (result.hasFailed()) {
			FlipboardManager.instance.runOnMainThread(new VideoDetailTabletBackgroundRunnable(this));
		}
	}

	@Override
	public final void onLoadStateChanged(FetchState state) {
	}
}
