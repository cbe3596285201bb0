/*
 * Marks the owning StatusDetailView's comment as edited after every text change, including
 * programmatic setText calls. MentionFocusListener and SendCommentClickListener both depend on
 * that.
 */
package flipboard.gui.item;

import android.text.Editable;
import android.text.TextWatcher;

final class CommentTextWatcher implements TextWatcher {
    final StatusDetailView statusView;

    CommentTextWatcher(StatusDetailView statusView) {
        this.statusView = statusView;
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i2, int i3, int i4) { }
    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) { }
    @Override
    public void afterTextChanged(Editable editable) {
        statusView.commentEdited = true;
    }
}
