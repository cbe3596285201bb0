package flipboard.service;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import flipboard.json.ApiResponse;
import flipboard.model.FeedItem;

/**
 * Collects the items a feed update streams for one section. When the section's closing meta item
 * arrives, the items replace the section's list (or are appended to it for a "more" request), the
 * toc item is chosen again, the section is saved and its observers get END_UPDATE with an
 * ApiResponse: flag "refresh" for a fresh list, key "changes" when the item ids changed.
 */
final class SectionObserver implements SectionListener {
    final Section section;
    private final List<FeedItem> received = new ArrayList<>();
    private boolean loadMore;

    SectionObserver(Section section) {
        this.section = section;
    }

    @Override
    public final void onAbbrevItem(FeedItem item, boolean abbreviated) {
        synchronized (received) {
            received.add(item);
        }
    }

    @Override
    public final void onMeta(FeedItem item, boolean isLoadMore) {
        loadMore = isLoadMore;
        if (!isLoadMore && item.title != null && !item.title.equals(section.sectionMeta.metaTitle)) {
            section.sectionMeta.metaTitle = item.title;
            section.sectionMeta.dirty = true;
        }
        // the section's search id, which the section header's search action follows
        if (!isLoadMore && !Objects.equals(item.searchId, section.sectionMeta.searchId)) {
            section.sectionMeta.searchId = item.searchId;
            section.sectionMeta.dirty = true;
        }
    }

    @Override
    public final void onItem(FeedItem item) {
        List<FeedItem> items;
        synchronized (received) {
            items = new ArrayList<>(received);
            received.clear();
        }
        List old = section.getItems();
        ApiResponse result = new ApiResponse();
        if (loadMore && old != null) {
            List<FeedItem> all = new ArrayList<>(old);
            all.addAll(items);
            items = all;
        } else {
            result.setFlag("refresh");
        }
        if (old == null || !sameIds(old, items)) {
            result.put("changes", Integer.valueOf(items.size()));
        }
        section.setItems(items);
        section.processToc(null);
        section.getStore().saveSection(section, true);
        section.notifyObservers(SectionEvent.END_UPDATE, result);
    }

    @Override
    public final void onError(Exception e) {
        synchronized (received) {
            received.clear();
        }
        section.notifyObservers(SectionEvent.EXCEPTION, e);
    }

    private static boolean sameIds(List a, List<FeedItem> b) {
        if (a.size() != b.size()) {
            return false;
        }
        for (int i = 0; i < b.size(); i++) {
            String id = ((FeedItem) a.get(i)).id;
            if (id == null ? b.get(i).id != null : !id.equals(b.get(i).id)) {
                return false;
            }
        }
        return true;
    }
}
