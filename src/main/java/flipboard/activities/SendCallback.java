package flipboard.activities;

import android.widget.EditText;

import flipboard.app.AppIds;
import flipboard.app.StringIds;
import flipboard.gui.MessageToast;
import flipboard.gui.dialog.DialogBuilder;
import flipboard.io.Connectivity;
import flipboard.json.ApiResponse;
import flipboard.service.ServiceCallback;

/**
 * Result of a comment sent from SocialCardActivity: on success the comment joins the item's
 * commentary (the card's list shows it), the box is cleared and a toast says so; on failure an
 * error dialog (with the offline text when there is no connection).
 */
final class SendCallback implements ServiceCallback {
    final SocialCardActivity activity;

    SendCallback(SocialCardActivity socialCardActivity) {
        activity = socialCardActivity;
    }

    @Override
    public void onSuccess(ApiResponse apiResponse) {
        activity.flipboardManager.postToMain(new Runnable() {
            @Override
            public void run() {
                EditText commentText = (EditText) activity.findViewById(AppIds.comment_input);
                if (commentText != null) {
                    activity.primaryItem.getRootItem().addComment(commentText.getText().toString());
                    commentText.setText("");
                }
                MessageToast.showMessage(activity, activity.getResources().getString(StringIds.message_sent));
            }
        });
    }

    @Override
    public void onError(String msg) {
        activity.flipboardManager.postToMain(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) {
                    return;
                }
                DialogBuilder dialog = new DialogBuilder();
                dialog.setTitleRes(StringIds.commentFailedTitle);
                dialog.setMessageRes(Connectivity.instance.isConnected() ? StringIds.commentFailedMessage : StringIds.commentFailedOfflineMessage);
                dialog.setPositiveButtonRes(StringIds.ok_button);
                dialog.show(activity.getSupportFragmentManager(), "error");
            }
        });
    }
}
