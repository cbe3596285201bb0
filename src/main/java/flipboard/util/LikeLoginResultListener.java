/*
 * Finishes a like after the service login screen returns, reading the service, item, direction,
 * activity and section saved on the LikeLoginDialogCallback. On RESULT_OK the like is sent through
 * SocialHelper.performLike.
 */
package flipboard.util;

import android.app.Activity;

import flipboard.activities.ActivityResultCallback;

final class LikeLoginResultListener implements ActivityResultCallback {
    final LikeLoginDialogCallback dialogCallback;

    LikeLoginResultListener(LikeLoginDialogCallback likeLoginDialogCallback) {
        this.dialogCallback = likeLoginDialogCallback;
    }

    @Override
    public final void onResult(int requestCode, int resultCode) {
        // Any result other than RESULT_OK, including a cancelled login, reverts the like.
        if (resultCode == Activity.RESULT_OK) {
            SocialHelper.performLike(this.dialogCallback.serviceInfo, this.dialogCallback.item, this.dialogCallback.like, this.dialogCallback.activity, this.dialogCallback.section);
        } else {
            this.dialogCallback.item.setLiked(!this.dialogCallback.like);
        }
    }
}
