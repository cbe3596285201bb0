/*
 * Checks the email field when it loses focus and shows a status icon whose image depends on
 * activity.isEmailValid.
 */
package flipboard.activities;

import android.view.View;
import android.widget.ImageView;

import flipboard.app.AppIds;
import flipboard.app.DrawableRes;

final class EmailFocusListener implements View.OnFocusChangeListener {
    final CreateAccountActivity activity;
    final View view;

    EmailFocusListener(CreateAccountActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public final void onFocusChange(View view0, boolean gainFocus) {
        if (!gainFocus) {
            String email = activity.emailField.getText().toString().trim();
            // The text is trimmed first, so an empty or all-space field leaves the icon as it was.
            if (email.length() > 0) {
                ImageView imageview = (ImageView)
                        CreateAccountActivity.showStatusView(view, AppIds.status_valid);
                int resourceId = activity.isEmailValid() ? DrawableRes.bi : DrawableRes.ad;
                imageview.setImageResource(resourceId);
            }
        }
    }
}
