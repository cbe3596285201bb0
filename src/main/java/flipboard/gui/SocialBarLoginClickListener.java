/*
 * Click handler that asks the user to log in before replying. It shows a dialog naming the
 * account, with cancel and login buttons, and passes the answer to SocialBarLoginDialogCallback.
 */
package flipboard.gui;

import android.view.View;

import flipboard.activities.FlipboardActivity;
import flipboard.app.StringIds;
import flipboard.gui.dialog.DialogBuilder;
import flipboard.util.Strings;

final class SocialBarLoginClickListener implements View.OnClickListener {
    final SocialBarTablet tablet;

    SocialBarLoginClickListener(SocialBarTablet socialBarTablet) {
        this.tablet = socialBarTablet;
    }

    @Override
    public final void onClick(View v) {
        // The tablet's context must be a FlipboardActivity, because its fragment manager shows the
        // dialog under the tag "login_to_reply".
        FlipboardActivity fbActivity = (FlipboardActivity) tablet.getContext();
        DialogBuilder dialogBuilder = new DialogBuilder();
        dialogBuilder.setTitle(StringIds.login_to_reply_title);
        dialogBuilder.setMessage(Strings.format(tablet.getResources().getString(StringIds.login_to_reply_message), tablet.account.getName()));
        dialogBuilder.setNegativeButton(StringIds.cancel);
        dialogBuilder.setPositiveButton(StringIds.login_to_reply_button);
        dialogBuilder.setListener(new SocialBarLoginDialogCallback(this, fbActivity));
        dialogBuilder.show(fbActivity.getSupportFragmentManager(), "login_to_reply");
    }
}
