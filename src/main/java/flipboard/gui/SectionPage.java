package flipboard.gui;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import flipboard.app.R;
import flipboard.gui.item.SectionItem;
import flipboard.model.FeedItem;
import flipboard.util.ActivityCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * One phone page of a section (SectionView): the section header on top and up to MAX_ITEMS item
 * views stacked under it, sharing the height left. An item that needs its own page fills one.
 */
public class SectionPage extends ViewGroup {
    /** How many items share a page. */
    static final int MAX_ITEMS = 3;

    final SectionView sectionView;
    final List<SectionItem> items = new ArrayList<SectionItem>(MAX_ITEMS);
    /** A page standing in while items load; removed when the real pages come. */
    boolean isLoading;
    /** The reader has seen the page: createPages puts no further items on it. */
    boolean viewed;
    SectionView$Header header;
    int index;

    public SectionPage(SectionView sectionView) {
        super(sectionView.getContext());
        this.sectionView = sectionView;
        setBackgroundColor(Color.WHITE);
        header = (SectionView$Header) View.inflate(getContext(), R.layout.section_header, null);
        header.sectionView = sectionView;
        header.bindSection(sectionView.section, Color.BLACK, Color.TRANSPARENT, true, false, false);
        addView(header);
    }

    public final void visitItems(ActivityCallback callback) {
        for (SectionItem item : new ArrayList<SectionItem>(items)) {
            callback.call(item);
        }
    }

    /** Room for the item: fewer than MAX_ITEMS items, none of which needs the page alone. */
    public boolean fits(SectionItem item) {
        if (items.size() >= MAX_ITEMS || item.needsOwnPage()) {
            return false;
        }
        for (SectionItem other : items) {
            if (other.needsOwnPage()) {
                return false;
            }
        }
        return true;
    }

    public void addItem(SectionItem item) {
        items.add(item);
        addView((View) item);
        requestLayout();
    }

    public final boolean containsItem(String itemId) {
        return findItem(itemId) != null;
    }

    private SectionItem findItem(String itemId) {
        for (SectionItem item : items) {
            FeedItem feedItem = item.getItem();
            if (feedItem != null && feedItem.id != null && feedItem.id.equals(itemId)) {
                return item;
            }
        }
        return null;
    }

    public final SectionItem findItemView(FeedItem feedItem) {
        return feedItem == null ? null : findItem(feedItem.id);
    }

    public final void removeItem(String itemId) {
        SectionItem item = findItem(itemId);
        if (item != null) {
            items.remove(item);
            removeView((View) item);
            requestLayout();
        }
    }

    /** Adds this page's item views to the list (made when null); null if there is nothing to add. */
    public final List collectItems(List target) {
        if (items.isEmpty()) {
            return target;
        }
        if (target == null) {
            target = new ArrayList();
        }
        target.addAll(items);
        return target;
    }

    /** Binds the items again (after the page came back into view or the network did). */
    public void reload() {
        for (SectionItem item : items) {
            item.prepare();
        }
        header.updateAddButton();
        requestLayout();
        invalidate();
    }

    /** New data for some of the items shown: those items are updated. */
    public final void update(List<FeedItem> feedItems) {
        if (feedItems == null) {
            return;
        }
        for (FeedItem feedItem : feedItems) {
            SectionItem item = findItemView(feedItem);
            if (item != null) {
                item.update();
            }
        }
    }

    /** The audio player changed state: the audio items and the header's audio button follow. */
    public final void onAudioStateChanged(int code, Object status) {
        visitItems(new AudioItemUpdater(this, code, status instanceof FeedItem ? (FeedItem) status : null));
        header.updateAudioButton(false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        header.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
        int left = Math.max(0, height - header.getMeasuredHeight());
        int count = items.size();
        for (int i = 0; i < count; i++) {
            int itemHeight = left / count + (i == count - 1 ? left % count : 0);
            ((View) items.get(i)).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        header.layout(0, 0, width, header.getMeasuredHeight());
        int y = header.getMeasuredHeight();
        for (SectionItem item : items) {
            View view = (View) item;
            view.layout(0, y, width, y + view.getMeasuredHeight());
            y += view.getMeasuredHeight();
        }
    }
}
