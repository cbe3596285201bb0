/*
 * Fills the tablet video container with the video_background color; VideoDetailTabletListener runs
 * it on the main thread when the image fails to load.
 */
package flipboard.gui.item;

import flipboard.app.R;

final class VideoDetailTabletBackgroundRunnable implements Runnable {
	final VideoDetailTabletListener listener;

	VideoDetailTabletBackgroundRunnable(VideoDetailTabletListener videoDetailTabletListener) {
		this.listener = videoDetailTabletListener;
	}

	@Override
	public final void run() {
		this.listener.view.videoContainer.setBackgroundColor(
				this.listener.view.getContext().getResources().getColor(R.color.video_background));
	}
}
