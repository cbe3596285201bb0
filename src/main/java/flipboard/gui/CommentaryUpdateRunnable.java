/*
 * Runnable that fills a CommentaryList from prepared data: author groups by kind, then comments,
 * then tags.
 */
package flipboard.gui;

import java.util.List;
import java.util.Map;

final class CommentaryUpdateRunnable implements Runnable {
    final CommentaryList list;
    /**
     * Maps each kind string to a list of names. Each name then keys likeMap for a list and
     * countMap for an Integer, both passed to addGroup.
     */
    final Map authorMap;
    final Map likeMap;
    final Map countMap;
    final List sharers;
    final int count;
    final List tags;

    CommentaryUpdateRunnable(CommentaryList commentaryList, Map map, Map map2, Map map3, List list, int i, List list2) {
        this.list = commentaryList;
        this.authorMap = map;
        this.likeMap = map2;
        this.countMap = map3;
        this.sharers = list;
        this.count = i;
        this.tags = list2;
    }

    @Override
    public final void run() {
        // The array fixes group order: "sharedwith", then "share", then "like". A kind with no
        // entry is skipped.
        for (String str : new String[]{"sharedwith", "share", "like"}) {
            List<String> list = (List) this.authorMap.get(str);
            if (list != null) {
                for (String str2 : list) {
                    this.list.addGroup(str2, (List) this.likeMap.get(str2), (Integer) this.countMap.get(str2));
                }
            }
        }
        this.list.showComments(this.sharers, this.count);
        this.list.showTags(this.tags);
    }
}
