package flipboard.activities;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

import flipboard.app.ColorRes;
import flipboard.gui.TextTarget;

/**
 * Keeps the comment bar of SocialCardActivity in step with the text: on Twitter and Weibo the
 * status shows the characters left (140 at most), turning to the "exceeded" colour below zero;
 * the send button is enabled only for a comment that is not empty and fits.
 */
final class CommentTextWatcher implements TextWatcher {
    static final int MAX_CHARACTERS = 140;

    final SocialCardActivity activity;
    final boolean countCharacters;
    final EditText commentText;
    final TextTarget statusText;
    final Button sendButton;

    CommentTextWatcher(SocialCardActivity socialCardActivity, boolean isTwitter, EditText editText, TextTarget status, Button send) {
        activity = socialCardActivity;
        countCharacters = isTwitter;
        commentText = editText;
        statusText = status;
        sendButton = send;
        update();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        update();
    }

    final void update() {
        int length = commentText.getText().toString().trim().length();
        boolean fits = true;
        if (countCharacters) {
            int left = MAX_CHARACTERS - commentText.getText().length();
            fits = left >= 0;
            statusText.setText(String.valueOf(left));
            statusText.setTextColor(activity.getResources().getColor(fits ? ColorRes.text_count_ok : ColorRes.text_count_exceeded));
        } else {
            statusText.setText("");
        }
        sendButton.setEnabled(length > 0 && fits);
    }
}
