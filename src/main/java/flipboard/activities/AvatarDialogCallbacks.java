/*
 * Reacts to a dialog closing inside ChooseAvatarActivity. Cancelling does nothing, while
 * dismissing reloads the avatar preview image from the activity's first avatar URL.
 */
package flipboard.activities;

import android.app.Activity;

import flipboard.app.AppIds;
import flipboard.gui.FLImageView;
import flipboard.gui.dialog.DialogListener;

final class AvatarDialogCallbacks extends DialogListener {
	@Override
	public final void onCancel(android.support.v4.app.DialogFragment dialogfragment) {
	}

	@Override
	public final void onDismiss(android.support.v4.app.DialogFragment dialogfragment) {
		// The preview view is looked up through the fragment's host activity, while the URL comes
		// from the stored ChooseAvatarActivity.
		Activity activity1 = dialogfragment.getActivity();
		// The preview is only updated while dialogfragment.getActivity() returns non-null.
		if (activity1 != null)
			((FLImageView) activity1.findViewById(AppIds.avatar_preview)).setImageUrl(activity.avatarUrls[0]);
	}

	AvatarDialogCallbacks(ChooseAvatarActivity chooseavataractivity) {
		activity = chooseavataractivity;
	}

	final ChooseAvatarActivity activity;
}
