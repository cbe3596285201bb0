package flipboard.activities;

import android.widget.ImageView;

import flipboard.app.AppIds;
import flipboard.app.DrawableRes;
import flipboard.json.ApiResponse;

/**
 * UI thread callback called when the username availability check succeeds.
 */
final class UsernameAvailabilityRunnable implements Runnable {
    final UsernameCheckCallback owner;

    final ApiResponse result;

    UsernameAvailabilityRunnable(UsernameCheckCallback listener, ApiResponse response) {
        owner = listener;
        result = response;
    }

    @Override
    public final void run() {
        CreateAccountActivity activity0 = owner.owner.activity;
        ImageView statusIcon = (ImageView)
                CreateAccountActivity.showStatusView(owner.owner.view, AppIds.status_valid);

        // Any "available" value counts, and its content is not read. Otherwise the other icon is
        // shown, usernameTaken becomes true and updateSignupButton runs.
        if (result.hasValue("available")) {
            statusIcon.setImageResource(DrawableRes.bi);
        } else {
            statusIcon.setImageResource(DrawableRes.ad);
            owner.owner.activity.usernameTaken = true;
            owner.owner.activity.updateSignupButton();
        }
    }
}
