/*
 * TextWatcher for one field of the account form; only the after-change step does work, and the
 * other two callbacks are left empty.
 */
package flipboard.activities;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

final class CreateAccountFieldTextWatcher implements TextWatcher {
    final CreateAccountActivity activity;
    final View view;

    CreateAccountFieldTextWatcher(CreateAccountActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence chucksequence, int start, int before, int count) {
    }

    /**
     * Any edit resets this field's status icon and then calls updateSignupButton. Unlike
     * CreateAccountResetTextWatcher, it leaves usernameTaken unchanged.
     */
    @Override
    public final void afterTextChanged(Editable editable) {
        // The status view cleared is the one passed in at construction, not the field that raised
        // the event.
        CreateAccountActivity.hideStatusViews(view);
        activity.updateSignupButton();
    }
}
