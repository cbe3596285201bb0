package flipboard.gui;

import android.view.View;
import android.widget.EditText;

import flipboard.app.AppIds;
import flipboard.model.Comment;
import flipboard.model.FeedItem;

/**
 * Adds the typed reply to the item, posts it and clears the compose box.
 */
final class SocialBarPostRunnable implements Runnable {
    final SocialBarTablet tablet;
    final View view;

    SocialBarPostRunnable(SocialBarTablet socialBarTablet, View view) {
        this.tablet = socialBarTablet;
        this.view = view;
    }

    @Override
    public final void run() {
        // The comment is added to the root item (whose commentary the bar lists) before posting, so
        // it shows at once. The callback keeps it so it can be removed if posting fails.
        EditText editText = (EditText) this.view.findViewById(AppIds.reply_text);
        FeedItem root = tablet.item.getRootItem();
        Comment comment = root.addComment(String.valueOf(editText.getText()));
        tablet.flipboardManager.getSelf().reply(tablet.flipboardManager.getUser(), tablet.feedContext, root, String.valueOf(editText.getText()), new SocialBarPostCallback(this, comment));
        // The field must be cleared only after both reads above. Otherwise an empty reply is
        // posted.
        editText.setText("");
    }
}
