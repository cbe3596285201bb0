/*
 * Drawer entry that holds search results behind a more row; expand moves them into the drawer
 * panel, sorted with the activity's comparator. Sections order themselves by score, highest first.
 */
package flipboard.activities;

import flipboard.app.StringIds;
import flipboard.model.BaseDrawerItem;
import flipboard.model.DrawerItem;
import flipboard.util.Strings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class SearchSection extends BaseDrawerItem implements Comparable {
    final ContentDrawerActivity activity;
    boolean expanded;
    float score;
    String title;
    List items;
    List visibleItems;

    @Override
    public final int compareTo(Object o) {
        SearchSection other = (SearchSection) o;
        // Higher score sorts first and equal scores fall back to title order; for example, 0.9
        // comes before 0.5, and two 0.5 sections are ordered alphabetically.
        return (this.score > other.score) ? -1 : ((this.score < other.score) ? 1 : (this.title.compareTo(other.title)));
    }

    public SearchSection(ContentDrawerActivity activity, String title, float score) {
        this.items = new ArrayList();
        this.visibleItems = new ArrayList();
        this.activity = activity;
        this.title = title;
        this.score = score;
        this.expanded = true;
    }

    @Override
    public final String getTitle() {
        // The row label shows how many results are still hidden, using the more results format
        // string.
        return Strings.format(this.activity.getString(StringIds.more_results_format), this.items.size());
    }

    public final boolean hasMore() {
        // True until expand runs, meaning hidden results remain.
        return this.expanded;
    }

    // moves the hidden results into the drawer right after this entry
    public final void expand() {
        if (this.expanded) {
            this.expanded = false;
            this.visibleItems.remove(this);
            // Results are inserted starting at this entry's current index, each one after the
            // previous, so they keep their sorted order.
            int index = this.activity.drawerPanel.indexOfItem(this);
            Collections.sort(this.items, this.activity);
            Iterator iterator = this.items.iterator();

            while (iterator.hasNext()) {
                DrawerItem result = (DrawerItem) iterator.next();
                this.visibleItems.add(result);
                this.activity.drawerPanel.insertItem(index, result);
                ++index;
            }

            this.items.clear();
            Collections.sort(this.visibleItems, this.activity);
        }
    }

    @Override
    public final int getItemType() {
        return 9;
    }
}
