/*
 * Finds a track's artwork URL once, at construction, by scanning the loaded feed items of every
 * user section for the item id.
 */
package flipboard.service.audio;

import java.util.List;

import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.UserSession;

/**
 * The artwork of a track: the image of its feed item, looked up among the loaded items of the
 * user's sections.
 */
final class ArtworkImage {
    final String itemId;
    String url;

    ArtworkImage(String itemId) {
        this.itemId = itemId;
        // Before the manager exists, or without a user, url stays null and hasUrl is false.
        UserSession user = FlipboardManager.instance == null ? null : FlipboardManager.instance.getUser();
        if (itemId == null || user == null) {
            return;
        }
        for (Section section : user.sections) {
            List items = section.getItems();
            if (items == null) {
                continue;
            }
            for (Object o : items) {
                FeedItem item = (FeedItem) o;
                if (itemId.equals(item.id)) {
                    // Prefers the item's own imageUrl, then the image object's URL; either may
                    // leave url null.
                    url = item.imageUrl != null ? item.imageUrl : (item.image != null ? item.image.imageUrl : null);
                    // The first item with a matching id ends the search, even when it has no
                    // image.
                    return;
                }
            }
        }
    }

    final boolean hasUrl() {
        return url != null;
    }
}
