/*
 * After a failed avatar upload, only dismisses the activity's progress dialog; the avatar stays
 * unchanged.
 */
package flipboard.activities;

final class UploadFailureRunnable implements Runnable {
	@Override
	public final void run() {
		callback.activity.dismissProgressDialog();
	}

	UploadFailureRunnable(AvatarUploadCallback avataruploadcallback) {
		callback = avataruploadcallback;
	}

	final AvatarUploadCallback callback;
}
