package flipboard.util;

import android.content.Intent;

import flipboard.activities.FlipboardActivity;
import flipboard.app.StringIds;
import flipboard.model.FeedItem;
import flipboard.service.Section;

/**
 * Sharing a bare image (an item that carries only its image URL) with other apps.
 */
public final class ItemHelper {
    private ItemHelper() {
    }

    /** Offers the item's image URL to the apps that send text, through the system chooser. */
    public static void showItem(FlipboardActivity activity, FeedItem item, Section section) {
        if (item.imageUrl == null) {
            return;
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, item.imageUrl);
        activity.startActivity(Intent.createChooser(send, activity.getString(StringIds.share_image)));
    }
}
