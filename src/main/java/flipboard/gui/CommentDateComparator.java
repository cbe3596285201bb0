/*
 * Orders feed items newest first by dateCreated.
 */
package flipboard.gui;

import java.util.Comparator;

import flipboard.model.FeedItem;

final class CommentDateComparator implements Comparator {
    final CommentaryList list;

    CommentDateComparator(CommentaryList commentaryList) {
        this.list = commentaryList;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        FeedItem feedItem = (FeedItem) obj;
        FeedItem feedItem2 = (FeedItem) obj2;
        long j = feedItem.dateCreated - feedItem2.dateCreated;
        // The long difference is reduced to its sign rather than cast to int, which could
        // overflow. Example: dates 200 and 100 give -1, so 200 sorts first.
        return j > 0 ? -1 : j == 0 ? 0 : 1;
    }
}
