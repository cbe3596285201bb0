/*
 * Commentary row data for a user, built from section Metadata or from a Comment; both paths end by
 * filling a missing image from the service config.
 */
package flipboard.gui;

import java.util.Iterator;

import flipboard.model.Comment;
import flipboard.model.Metadata;

final class CommentaryUserEntry extends CommentaryItemBase {
    CommentaryUserEntry(Metadata metadata) {
        this.id = metadata.service;
        this.name = metadata.title;
        String str = null;
        // handle is the userId only when feedType is "user" and userId is non-null; otherwise it
        // stays null.
        if (!(metadata.feedType == null || !metadata.feedType.equals("user") || metadata.userId == null)) {
            str = metadata.userId;
        }
        this.handle = str;
        this.imageUrl = metadata.imageUrl;
        // The metadata itself becomes the author link, while the Comment path searches
        // sectionLinks for the first link of type "author".
        this.author = metadata;
        fillDefaults();
    }

    CommentaryUserEntry(Comment comment) {
        this.id = comment.service;
        this.name = comment.authorDisplayName;
        this.handle = comment.authorUsername;
        this.imageUrl = comment.authorImageUrl;
        if (comment.sectionLinks != null) {
            Iterator iterator = comment.sectionLinks.iterator();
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
