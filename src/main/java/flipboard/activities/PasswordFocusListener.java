/*
 * Checks the password length when the field loses focus and shows either a text message or an
 * image in the field's status area.
 */
package flipboard.activities;

import android.view.View;
import android.widget.ImageView;

import flipboard.app.AppIds;
import flipboard.app.DrawableRes;
import flipboard.app.StringIds;
import flipboard.gui.TextTarget;

final class PasswordFocusListener implements View.OnFocusChangeListener {
    final CreateAccountActivity activity;
    final View view;

    PasswordFocusListener(CreateAccountActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public final void onFocusChange(View view0, boolean gainFocus) {
        if (!gainFocus) {
            String password = activity.passwordField.getText().toString();
            // The password is not trimmed, so spaces count towards its length, and an empty field
            // shows nothing.
            if (password.length() > 0) {
                // Below the minimum the status_invalid view, used as a TextTarget, shows a
                // message; with a minimum of 6, "abc" gets the message and "abcdef" gets the
                // image.
                if (password.length() < CreateAccountActivity.minPasswordLength) {
                    TextTarget messageView = (TextTarget)
                            CreateAccountActivity.showStatusView(view, AppIds.status_invalid);
                    messageView.setText(activity.getResources().getString(StringIds.aV));
                } else {
                    ImageView imageview = (ImageView)
                            CreateAccountActivity.showStatusView(view, AppIds.status_valid);
                    imageview.setImageResource(DrawableRes.bi);
                }

            }
        }
    }
}
