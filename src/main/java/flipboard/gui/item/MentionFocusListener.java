/*
 * Prefills an empty, unedited comment box with Twitter mentions when it gains focus.
 */
package flipboard.gui.item;

import android.view.View;
import android.widget.EditText;

import flipboard.model.FeedItem;

final class MentionFocusListener implements View.OnFocusChangeListener {
    final StatusDetailView statusView;
    final EditText commentText;
    final String serviceName;

    MentionFocusListener(StatusDetailView statusView, EditText commentText, String serviceName) {
        this.statusView = statusView;
        this.commentText = commentText;
        this.serviceName = serviceName;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Acts only on focus gain, only before any edit, and only when the box is empty. The
        // setText below fires CommentTextWatcher, so the prefill itself marks the comment edited.
        // It therefore runs at most once until a send resets the flag.
        if (hasFocus && !statusView.commentEdited && commentText.getText().length() == 0) {
            if ("twitter".equals(serviceName)) {
                String commentPrefix = "";
                // mention the user of this item
                if (statusView.item.authorUsername != null) {
                    commentPrefix = "@" + statusView.item.authorUsername + " ";
                }

                // also mention the user of the root item, unless it is the same user
                FeedItem rootItem = statusView.item.getRootItem();
                if (rootItem != null) {
                    // Example: item author x and root author y give "@x @y ". If both are x, only
                    // "@x " is written.
                    if (rootItem.authorUsername != null && !(rootItem.authorUsername.equals(statusView.item.authorUsername))) {
                        commentPrefix += "@" + rootItem.authorUsername + " ";
                    }
                }
                commentText.setText(commentPrefix);
            }
        }
    }
}
