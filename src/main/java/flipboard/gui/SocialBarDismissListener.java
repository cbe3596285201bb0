/*
 * Click handler for the author view in a social bar popup: a click on the stored view closes the
 * popup and opens the post author's section.
 */
package flipboard.gui;

import android.view.View;

import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.util.SocialHelper;

final class SocialBarDismissListener implements View.OnClickListener {
    final SocialBarTablet tablet;
    final View view;
    final ItemPopupWindow popup;
    final PostInfo item;

    SocialBarDismissListener(SocialBarTablet socialBarTablet, View view, ItemPopupWindow itemPopupWindow, PostInfo postInfo) {
        this.tablet = socialBarTablet;
        this.view = view;
        this.popup = itemPopupWindow;
        this.item = postInfo;
    }

    @Override
    public final void onClick(View view) {
        // Skipped while an update is available or for clicks from other views. The source tag
        // "socialbar-tablet" is passed along with the open request.
        if (!FlipboardManager.instance.hasUpdateAvailable() && view == this.view) {
            this.popup.dismiss();
            SocialHelper.openSectionFromSource(new Section(this.item.author), tablet.getContext(), "socialbar-tablet");
        }
    }
}
