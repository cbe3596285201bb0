/*
 * Closes the owning activity's progress dialog, then shows the generic error_message string
 * through the activity's toaster.
 */
package flipboard.activities;

import flipboard.app.StringIds;

final class ShowErrorRunnable implements Runnable {
	@Override
	public final void run() {
		owner.activity.dismissProgressDialog();
		owner.activity.getToaster().showError(owner.activity.getString(StringIds.error_message));
	}

	ShowErrorRunnable(RequestErrorCallback callback) {
		owner = callback;
	}

	final RequestErrorCallback owner;
}
