/*
 * Author details for a post in the tablet social bar, taken from a FeedItem. id is the socialKey,
 * url holds the author username, shareUrl holds the author URL, and author is the first "author"
 * section link.
 */
package flipboard.gui;

import java.util.Iterator;

import flipboard.model.FeedItem;
import flipboard.model.Metadata;
import flipboard.model.ConfigService;
import flipboard.service.FlipboardManager;

final class PostInfo {
    String id;
    String name;
    String url;
    String imageUrl;
    String shareUrl;
    Metadata author;

    PostInfo() {
    }

    PostInfo(FeedItem feedItem) {
        this.id = feedItem.socialKey;
        this.name = feedItem.getAuthorName();
        this.url = feedItem.authorUsername;
        this.imageUrl = feedItem.authorImageUrl;
        this.shareUrl = feedItem.authorUrl;
        if (feedItem.sectionLinks != null) {
            Iterator iterator = feedItem.sectionLinks.iterator();
            while (iterator.hasNext()) {
                Metadata metadata = (Metadata) iterator.next();
                if (metadata.type.equals("author")) {
                    this.author = metadata;
                    break;
                }
            }
        }
        // Same icon fallback as CommentaryItemBase.fillDefaults: the config is looked up by id,
        // and imageUrl stays null when the config has no iconUrl.
        if (this.imageUrl == null) {
            ConfigService config = FlipboardManager.instance.getConfigService(this.id);
            this.imageUrl = config.iconUrl != null ? config.iconUrl : null;
        }
    }
}
