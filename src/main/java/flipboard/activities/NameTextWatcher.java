/*
 * TextWatcher for the username field's view; only afterTextChanged acts, and the other two
 * callbacks do nothing.
 */
package flipboard.activities;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

final class NameTextWatcher implements TextWatcher {
    final CreateAccountActivity activity;
    final View view;

    NameTextWatcher(CreateAccountActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Each edit resets this field's status icon, then updateSignupButton runs; usernameTaken stays
     * as it was.
     */
    @Override
    public final void afterTextChanged(Editable s) {
        // The icon cleared here is the one UsernameFocusListener shows after an availability
        // check.
        CreateAccountActivity.hideStatusViews(view);
        activity.updateSignupButton();
    }
}
