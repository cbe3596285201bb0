/*
 * Dialog click handler that sends the captured item as a share for the current user in the
 * captured section, with the outcome reported to the captured callback; the pressed index is
 * ignored. SocialHelper.showShareOptions pairs it with the service's like label and a
 * ShareCallback.
 */
package flipboard.util;

import android.content.DialogInterface;

import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.ServiceCallback;

final class LikeClickListener implements DialogInterface.OnClickListener {
    final Section section;
    final FeedItem item;
    final ServiceCallback callback;

    LikeClickListener(Section section, FeedItem feedItem, ServiceCallback serviceCallback) {
        this.section = section;
        this.item = feedItem;
        this.callback = serviceCallback;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        flipboard.service.FlipboardManager.instance.getSelf().share(FlipboardManager.instance.getUser(), this.section, this.item, this.callback);
    }
}
