/*
 * Sends the typed comment as a reply to the status item, then clears the box.
 */
package flipboard.gui.item;

import android.view.View;
import android.widget.EditText;

import flipboard.service.Account;
import flipboard.service.FlipboardManager;

final class SendCommentClickListener implements View.OnClickListener {
    final StatusDetailView statusView;
    final Account account;
    final EditText commentText;

    SendCommentClickListener(StatusDetailView statusView, Account account, EditText commentText) {
        this.statusView = statusView;
        this.account = account;
        this.commentText = commentText;
    }

    @Override
    public void onClick(View v) {
        // Nothing is sent unless the text was edited and an account exists for the item's network.
        // Either way, the keyboard is hidden and focus is dropped.
        if (statusView.commentEdited && account != null) {
            FlipboardManager instance = FlipboardManager.instance;
            instance.getSelf().reply(instance.getUser(), statusView.itemSource, statusView.item, String.valueOf(commentText.getText()),
                    new CommentPostCallback(this, instance));
            commentText.setText("");
            // Must follow setText(""), because that call fires CommentTextWatcher, which sets the
            // flag back to true.
            statusView.commentEdited = false;
        }
        statusView.hideKeyboard();
        commentText.clearFocus();
    }
}
