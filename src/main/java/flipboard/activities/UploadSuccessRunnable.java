/*
 * After a successful avatar upload, reloads the activity's avatar first and then dismisses the
 * progress dialog.
 */
package flipboard.activities;

final class UploadSuccessRunnable implements Runnable {
	@Override
	public final void run() {
		callback.activity.loadAvatar();
		callback.activity.dismissProgressDialog();
	}

	UploadSuccessRunnable(AvatarUploadCallback avataruploadcallback) {
		callback = avataruploadcallback;
	}

	final AvatarUploadCallback callback;
}
