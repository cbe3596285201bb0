/*
 * Starts a username availability check when the username field loses focus.
 */
package flipboard.activities;

import android.view.View;

import flipboard.app.AppIds;

final class UsernameFocusListener implements View.OnFocusChangeListener {
    final CreateAccountActivity activity;
    final View view;

    UsernameFocusListener(CreateAccountActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public final void onFocusChange(View view0, boolean gainFocus) {
        String text = activity.nameField.getText().toString().trim();
        // The check runs only on focus loss with a non-blank name; the name is trimmed first.
        if (!gainFocus && text.length() > 0) {
            // The progress status is shown before the request starts, and
            // UsernameAvailabilityRunnable later shows status_valid over it.
            CreateAccountActivity.showStatusView(this.view, AppIds.status_progress);
            activity.flipboardManager.checkUsername(text, new UsernameCheckCallback(this));
        }
    }
}
