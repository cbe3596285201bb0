/*
 * Text watcher for the tablet reply box that enables the send button only when the text is
 * non-empty and, when counting is on, no longer than 140 characters. Only afterTextChanged acts.
 */
package flipboard.gui;

import android.content.res.Resources;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

import flipboard.app.ColorRes;

final class SocialBarCharCountWatcher implements TextWatcher {
    final SocialBarTablet tablet;
    /**
     * When true, a remaining-characters count is shown and the limit applies; when false, any
     * non-empty text is valid.
     */
    final boolean showCounter;
    final EditText editText;
    final TextTarget counterView;
    final Button sendButton;

    SocialBarCharCountWatcher(SocialBarTablet socialBarTablet, boolean z, EditText editText, TextTarget textTarget, Button button) {
        this.tablet = socialBarTablet;
        this.showCounter = z;
        this.editText = editText;
        this.counterView = textTarget;
        this.sendButton = button;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
        boolean valid = true;
        // Starts true, so with no counter only empty text can disable sending.
        boolean noTooLong = this.showCounter || valid;
        if (this.showCounter) {
            // 140-character limit with a remaining-characters counter
            int remaining = 140 - this.editText.getText().length();
            this.counterView.setText(String.valueOf(remaining));
            // Example: 141 characters gives -1, shown in the exceeded color, and send is disabled;
            // 140 characters gives 0 and send stays enabled.
            noTooLong = remaining >= 0;
            TextTarget textTarget = this.counterView;
            Resources resources = tablet.getResources();
            int i = remaining >= 0 ? ColorRes.text_count_ok : ColorRes.text_count_exceeded;
            textTarget.setTextColor(resources.getColor(i));
        }
        // Reads the EditText directly rather than the Editable passed in.
        if (!noTooLong || this.editText.getText().length() <= 0) {
            valid = false;
        }
        this.sendButton.setEnabled(valid);
    }
}
