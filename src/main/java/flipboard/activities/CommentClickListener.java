package flipboard.activities;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import flipboard.gui.TextTarget;

/**
 * A tap on the empty comment box of a Twitter or Weibo card starts the reply with "@author ", as
 * those services address a reply to its author.
 */
final class CommentClickListener implements View.OnClickListener {
    final SocialCardActivity activity;
    final EditText commentText;
    final boolean isTwitter;
    final TextTarget statusText;
    final Button sendButton;

    CommentClickListener(SocialCardActivity socialCardActivity, EditText editText, boolean twitter, TextTarget status, Button send) {
        activity = socialCardActivity;
        commentText = editText;
        isTwitter = twitter;
        statusText = status;
        sendButton = send;
    }

    @Override
    public void onClick(View view) {
        String author = activity.primaryItem == null ? null : activity.primaryItem.authorUsername;
        if (isTwitter && author != null && commentText.getText().length() == 0) {
            commentText.setText("@" + author + " ");
            commentText.setSelection(commentText.getText().length());
        }
    }
}
