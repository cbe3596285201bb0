/*
 * Click handler for an author view in a commentary popup: a click on the stored view closes the
 * popup and opens the author's section in the feed activity.
 */
package flipboard.gui;

import android.view.View;

import flipboard.activities.FeedActivity;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.util.SocialHelper;

final class CommentaryDismissListener implements View.OnClickListener {
    final CommentaryList list;
    final View view;
    final ItemPopupWindow popup;
    final CommentaryItemBase item;
    final FeedActivity activity;

    CommentaryDismissListener(CommentaryList commentaryList, View view, ItemPopupWindow itemPopupWindow, CommentaryItemBase commentaryItemBase, FeedActivity fbActivity) {
        this.list = commentaryList;
        this.view = view;
        this.popup = itemPopupWindow;
        this.item = commentaryItemBase;
        this.activity = fbActivity;
    }

    @Override
    public final void onClick(View view) {
        // Ignored while an update is available or when the click comes from another view. The
        // popup is dismissed before the new section opens.
        if (!FlipboardManager.instance.hasUpdateAvailable() && view == this.view) {
            this.popup.dismiss();
            SocialHelper.openSection(new Section(this.item.author), this.activity);
        }
    }
}
