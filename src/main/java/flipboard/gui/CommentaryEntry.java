/*
 * Commentary row data built from either a Comment or a FeedItem. Both constructors copy the author
 * name, username, image and provider, convert the creation time and keep the section links. They
 * then take the author link from those links and fill a missing image from the service config.
 */
package flipboard.gui;

import java.util.Iterator;
import java.util.List;

import flipboard.model.Comment;
import flipboard.model.FeedItem;
import flipboard.model.Metadata;

final class CommentaryEntry extends CommentaryItemBase {
    String provider;
    long timestamp;
    List<Metadata> tags;

    CommentaryEntry(Comment comment) {
        this.id = comment.service;
        this.name = comment.authorDisplayName;
        this.handle = comment.authorUsername;
        this.imageUrl = comment.authorImageUrl;
        this.provider = comment.provider;
        // timestamp is dateCreated times 1000; for example 1500 becomes 1500000.
        this.timestamp = comment.dateCreated * 1000;
        this.tags = comment.sectionLinks;
        if (this.tags != null) {
            Iterator iterator = this.tags.iterator();
            while (iterator.hasNext()) {
                Metadata metadata = (Metadata) iterator.next();
                // Only the first link of type "author" is kept; without one, author stays null.
                if (metadata.type.equals("author")) {
                    this.author = metadata;
                    break;
                }
            }
        }
        // Called last because it reads the id and imageUrl set above.
        fillDefaults();
    }

    CommentaryEntry(FeedItem feedItem) {
        this.id = feedItem.socialKey;
        this.name = feedItem.authorDisplayName;
        this.handle = feedItem.authorUsername;
        this.imageUrl = feedItem.authorImageUrl;
        this.provider = feedItem.provider;
        this.timestamp = feedItem.dateCreated * 1000;
        this.tags = feedItem.sectionLinks;
        if (this.tags != null) {
            Iterator iterator = this.tags.iterator();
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
}
