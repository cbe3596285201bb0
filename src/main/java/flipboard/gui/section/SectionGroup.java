/*
 * Flip container for a section's pages with automatic flipping turned off. After each resume and
 * each finished flip it gathers the item views on the current page, the two after it and the one
 * before. It then requests commentary for the ids of their root items and replies for which
 * isFresherThan(now) holds, and CommentaryCallback writes the counts back into those same item
 * objects through the id map. It also refreshes every page's add action and can rebuild the views
 * of one item.
 */
package flipboard.gui.section;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import flipboard.app.LayoutRes;
import flipboard.gui.flip.FlipContainer;
import flipboard.gui.flip.FlippingContainer;
import flipboard.gui.item.ItemCallbacks;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class SectionGroup extends FlipContainer {
    public SectionGroup(Context context) {
        super(context);
        this.autoFlipEnabled = false;
    }

    /**
     * Every page's content must be a SectionPageView; each one re-checks whether its add action is
     * enabled.
     */
    final void refreshPageViews() {
        Iterator it = this.views.iterator();
        while (it.hasNext()) {
            ((SectionPageView) ((FlippingContainer) it.next()).getContent()).updateShareIcon();
        }
    }

    /**
     * Depth-first search: a view implementing ItemCallbacks with a non-null item is collected and
     * its children are not searched, other ViewGroups are searched child by child, and plain views
     * are ignored.
     */
    public static void collectItems(View view, List list) {
        if (view instanceof ItemCallbacks) {
            ItemCallbacks itemCallbacks = (ItemCallbacks) view;
            if (itemCallbacks.getItem() != null) {
                list.add(itemCallbacks);
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            int childCount = viewGroup.getChildCount();
            for (int i = 0; i < childCount; i++) {
                collectItems(viewGroup.getChildAt(i), list);
            }
        }
    }

    /**
     * Clamps the index range to existing pages, e.g. on page 0 the range -1..-1 becomes 0..-1 and
     * collects nothing, and Integer.MAX_VALUE stops at the last page.
     */
    private List collectItemsInRange(int i, int i2, List list) {
        List pageViews = getViews();
        int max = Math.max(i, 0);
        int min = Math.min(i2, pageViews.size() - 1);
        while (max <= min) {
            collectItems((View) pageViews.get(max), list);
            max++;
        }
        return list;
    }

    private void loadCommentary() {
        List arrayList = new ArrayList();
        collectItemsInRange(this.currentPage, this.currentPage + 2, arrayList);
        collectItemsInRange(this.currentPage - 1, this.currentPage - 1, arrayList);
        if (arrayList.size() != 0) {
            long currentTimeMillis = System.currentTimeMillis();
            // Keying by id merges an item seen in several views into one request entry; 3 is only
            // the starting capacity.
            Map hashMap = new HashMap(3);
            Iterator it = arrayList.iterator();
            while (it.hasNext()) {
                ItemCallbacks itemCallbacks = (ItemCallbacks) it.next();
                FeedItem rootItem = itemCallbacks.getItem().getRootItem();
                // The same time is used for the freshness test and handed to the callback, which
                // adds each returned age to it.
                if (rootItem.isFresherThan(currentTimeMillis)) {
                    hashMap.put(rootItem.id, rootItem);
                }
                if (rootItem.replies != null) {
                    for (FeedItem feedItem : rootItem.replies) {
                        if (feedItem.isFresherThan(currentTimeMillis)) {
                            hashMap.put(feedItem.id, feedItem);
                        }
                    }
                }
            }
            // No request is sent when no item qualified.
            if (hashMap.size() > 0) {
                FlipboardManager.instance.fetchCommentary(FlipboardManager.instance.getUser(), new ArrayList(hashMap.keySet()), new CommentaryCallback(this, hashMap, currentTimeMillis));
            }
        }
    }

    @Override
    public final void resume() {
        super.resume();
        loadCommentary();
    }

    @Override
    protected final void onFlipFinished() {
        super.onFlipFinished();
        loadCommentary();
    }

    final void reinflateItems(String str) {
        List arrayList = new ArrayList();
        collectItemsInRange(0, Integer.MAX_VALUE, arrayList);
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            ItemCallbacks itemCallbacks = (ItemCallbacks) it.next();
            // Each matching item view is emptied and refilled from the item_page layout; the cast
            // requires that item view to be a ViewGroup.
            if (str.equals(itemCallbacks.getItem().id)) {
                ViewGroup viewGroup = (ViewGroup) itemCallbacks;
                viewGroup.removeAllViews();
                View.inflate(viewGroup.getContext(), LayoutRes.item_page, viewGroup);
            }
        }
    }

    @Override
    protected final boolean allowsAutoFlip() {
        return false;
    }
}
