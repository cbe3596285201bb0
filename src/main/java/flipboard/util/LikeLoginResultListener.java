package flipboard.util;

import flipboard.activities.ActivityResultCallback;

final class LikeLoginResultListener implements ActivityResultCallback {
    final LikeLoginDialogCallback dialogCallback;

    LikeLoginResultListener(LikeLoginDialogCallback likeLoginDialogCallback) {
        this.dialogCallback = likeLoginDialogCallback;
    }

    @Override
    public final void onResult(int requestCode, int resultCode) {
        // -1 is Activity.RESULT_OK. Any other result, including a cancelled login, reverts the
        // like.
        if (resultCode == -1) {
            SocialHelper.performLike(this.dialogCallback.serviceInfo, this.dialogCallback.item, this.dialogCallback.like, this.dialogCallback.activity, this.dialogCallback.section);
        } else {
            this.dialogCallback.item.setLiked(!this.dialogCallback.like);
        }
    }
}
