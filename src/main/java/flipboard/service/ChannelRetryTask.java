/*
 * Debouncer whose fire posts a new MainThreadTask, built from this task and so carrying the
 * Account given at construction, to the manager's UI handler.
 */
package flipboard.service;

import flipboard.util.Debouncer;

final class ChannelRetryTask extends Debouncer {
	ChannelRetryTask(Account callback) {
		this.callback = callback;
	}

	final Account callback;

	@Override
	public final void fire() {
		FlipboardManager.instance.uiHandler.post(new MainThreadTask(this));
	}
}
