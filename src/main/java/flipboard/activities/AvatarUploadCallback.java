/*
 * Receives the outcome of an avatar upload. On success it stores the returned "result" URL as the
 * current avatar, then, on the main thread, reloads the avatar and dismisses the progress dialog.
 * On error it only dismisses the dialog.
 */
package flipboard.activities;

import flipboard.json.ApiResponse;
import flipboard.service.ServiceCallback;
import flipboard.util.Log;

final class AvatarUploadCallback implements ServiceCallback {
	@Override
	public final void onSuccess(ApiResponse apiresponse) {
		Log log = activity.logger;
		Object args[] = new Object[1];
		args[0] = apiresponse.getString("result");
		activity.avatarUrls[0] = apiresponse.getString("result");
		activity.flipboardManager.postToMain(new UploadSuccessRunnable(this));
	}

	@Override
	public final void onError(String message) {
		Log log = activity.logger;
		Object args[] = new Object[1];
		args[0] = message;
		activity.flipboardManager.postToMain(new UploadFailureRunnable(this));
	}

	AvatarUploadCallback(ChooseAvatarActivity chooseavataractivity) {
		activity = chooseavataractivity;
	}

	final ChooseAvatarActivity activity;
}
