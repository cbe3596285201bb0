/*
 * Orders comments by dateCreated, oldest first, or newest first when the list's
 * settings.reverseOrder is set.
 */
package flipboard.gui;

import java.util.Comparator;

import flipboard.model.Comment;

final class CommentTimeComparator implements Comparator {
    final CommentaryList list;

    CommentTimeComparator(CommentaryList commentaryList) {
        this.list = commentaryList;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        Comment comment = (Comment) obj;
        Comment comment2 = (Comment) obj2;
        long j = comment.dateCreated - comment2.dateCreated;
        // The setting is read on every comparison, so a change takes effect at the next sort.
        // Example: 100 against 200 gives -1, or 1 when reversed.
        return (j <= 0 ? j == 0 ? 0 : -1 : 1) * (this.list.settings.reverseOrder ? -1 : 1);
    }
}
