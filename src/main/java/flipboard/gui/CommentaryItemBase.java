/*
 * Shared author fields for commentary rows, filled from a FeedItem here or by subclasses;
 * fillDefaults supplies a service icon when no author image is known.
 */
package flipboard.gui;

import java.util.Iterator;

import flipboard.model.FeedItem;
import flipboard.model.Metadata;
import flipboard.model.ConfigService;
import flipboard.service.FlipboardManager;

public class CommentaryItemBase {
    public String id;
    public String name;
    public String handle;
    public String imageUrl;
    public String link;
    public Metadata author;

    public CommentaryItemBase() {
    }

    /**
     * author becomes the first section link whose type is "author", or stays null when there is
     * none.
     */
    public CommentaryItemBase(FeedItem feedItem) {
        this.id = feedItem.socialKey;
        this.name = feedItem.getAuthorName();
        this.handle = feedItem.authorUsername;
        this.imageUrl = feedItem.authorImageUrl;
        this.link = feedItem.authorUrl;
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
        fillDefaults();
    }

    /**
     * Acts only when imageUrl is null and looks up the service config by id, so id must be set
     * first. imageUrl stays null if the config has no iconUrl.
     */
    protected final void fillDefaults() {
        if (this.imageUrl == null) {
            ConfigService config = FlipboardManager.instance.getConfigService(this.id);
            this.imageUrl = config.iconUrl != null ? config.iconUrl : null;
        }
    }
}
