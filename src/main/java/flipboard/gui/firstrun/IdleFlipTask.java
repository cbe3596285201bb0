/*
 * Idle auto-flip task run by the shared timer. Each run does nothing while ScreenshotPool has no
 * instance or after the user has touched; otherwise it posts an IdleFlipRunnable to the main
 * thread. cancel also cancels any pendingTask.
 */
package flipboard.gui.firstrun;

import flipboard.gui.flip.AnimationTask;
import flipboard.gui.flip.ScreenshotPool;
import flipboard.service.FlipboardManager;

final class IdleFlipTask extends AnimationTask {
	AnimationTask pendingTask;
	final FirstRunFlipView page;

	IdleFlipTask(FirstRunFlipView page) {
		super(page);
		this.page = page;
	}

	@Override
	public final void run() {
		if (ScreenshotPool.instance == null) {
			return;
		}
		if (page.userTouched) {
			return;
		}
		FlipboardManager.instance.postToMain(new IdleFlipRunnable(this));
	}
 
	@Override
	public final boolean cancel() {
		if (pendingTask != null) {
			pendingTask.cancel();
			pendingTask = null;
		}
		return super.cancel();
	}
}
