/*
 * Click handler that dismisses the item popup it was built with, then opens a new Section made
 * from the subscription metadata through SocialHelper.openSection. It ignores which button was
 * clicked.
 */
package flipboard.activities;

import android.content.DialogInterface;

import flipboard.gui.ItemPopupWindow;
import flipboard.model.Metadata;
import flipboard.service.Section;
import flipboard.util.SocialHelper;

final class FeedSubscribeDialogListener implements DialogInterface.OnClickListener {
    final FeedActivity activity;
    final ItemPopupWindow dialog;
    final Metadata subscription;
    FeedSubscribeDialogListener(FeedActivity activity, ItemPopupWindow dialog, Metadata subscription) {
        this.activity = activity;
        this.dialog = dialog;
        this.subscription = subscription;
    }
    @Override
    public void onClick(DialogInterface d, int which) {
        dialog.dismiss();
        SocialHelper.openSection(new Section(subscription), activity);
    }
}
