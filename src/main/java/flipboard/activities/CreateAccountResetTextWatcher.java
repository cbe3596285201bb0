package flipboard.activities;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

final class CreateAccountResetTextWatcher implements TextWatcher {
    final CreateAccountActivity activity;
    final View view;

    CreateAccountResetTextWatcher(CreateAccountActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public final void beforeTextChanged(CharSequence charsequence, int i, int j, int k) {
    }

    @Override
    public final void onTextChanged(CharSequence charsequence, int i, int j, int k) {
    }

    /**
     * Any edit clears the status icon. usernameTaken is set to false before updateSignupButton
     * runs, so that call sees the cleared flag.
     */
    @Override
    public final void afterTextChanged(Editable editable) {
        CreateAccountActivity.hideStatusViews(view);
        activity.usernameTaken = false;
        activity.updateSignupButton();
    }
}
