/*
 * Makes the owning video item's play view visible; VideoItemListener runs it on the main thread.
 */
package flipboard.gui.item;

import android.view.View;

final class VideoItemVisibilityRunnable implements Runnable {
	final VideoItemListener listener;

	VideoItemVisibilityRunnable(VideoItemListener videoItemListener) {
		this.listener = videoItemListener;
	}

	@Override
	public final void run() {
		this.listener.view.playView.setVisibility(View.VISIBLE);
	}
}
