/*
 * Handles a choice in the avatar source dialog. Position 0 starts a camera capture and position 1
 * opens a picker for any image type; both use request codes that the host activity receives with
 * the result. Higher positions take the avatar of a connected account and show it in the preview
 * at once.
 */
package flipboard.activities;

import android.app.Activity;
import android.content.Intent;

import flipboard.app.AppIds;
import flipboard.gui.FLImageView;
import flipboard.gui.dialog.DialogListener;
import flipboard.model.ConfigService;
import flipboard.service.Account;
import flipboard.util.Log;

import java.util.List;

final class AvatarSourceDialogListener extends DialogListener {
	@Override
	public final void onItemClick(android.support.v4.app.DialogFragment dialogfragment, int i) {
		if (i == 0) {
			Intent i1 = new Intent("android.media.action.IMAGE_CAPTURE");
			Activity activity = dialogfragment.getActivity();
			activity.startActivityForResult(i1, 8281);
		} else if (i == 1) {
			Intent i1 = new Intent();
			i1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			i1.setType("image/*");
			i1.setAction("android.intent.action.GET_CONTENT");
			Activity activity = dialogfragment.getActivity();
			activity.startActivityForResult(i1, 8282);
		} else {
			// Remaining choices use the avatar of a connected account
			Account account = activity.flipboardManager.getUser().findAccount(((ConfigService) items.get(i - offset)).service);
			activity.avatarUrls[0] = account.getImage();
			((FLImageView) activity.findViewById(AppIds.avatar_preview)).setImageUrl(activity.avatarUrls[0]);
		}
		Log log = activity.logger;
		Object args[] = new Object[1];
		args[0] = i;
	}

	AvatarSourceDialogListener(ChooseAvatarActivity chooseavataractivity, List list, int i) {
		activity = chooseavataractivity;
		items = list;
		offset = i;
	}

	final ChooseAvatarActivity activity;
	final List items;
	final int offset;
}
