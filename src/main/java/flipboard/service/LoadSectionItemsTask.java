/*
 * Fills a section's item list from the items blob of its stored row, found by row id and parsed
 * with LayoutParser.
 */
package flipboard.service;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import flipboard.json.LayoutParser;
import flipboard.model.FeedItem;

/**
 * Reads a section's stored items. A section without stored items gets an empty list, so its
 * items are never null afterwards.
 */
final class LoadSectionItemsTask extends DatabaseTask {
    final UserSession session;
    final Section section;
    final long startTime;

    LoadSectionItemsTask(UserSession session, Section section, long startTime) {
        this.session = session;
        this.section = section;
        this.startTime = startTime;
    }

    @Override
    public final void perform() {
        List<FeedItem> items = null;
        // A section without a row id skips the query and ends with an empty list; only the items
        // column is fetched.
        if (section.hasId() && select(new String[]{"items"}, "id = ?", new String[]{String.valueOf(section.getRowId())}, null)) {
            byte[] data = getBlob("items");
            if (data != null) {
                try {
                    items = new LayoutParser(data).readFeedItems();
                } catch (IOException e) {
                    // A parse failure is only logged; items stays null, so the section falls back
                    // to an empty list below.
                    UserSession.LOG.warning("failed to read items of %s: %-E", section.getSectionId(), e);
                }
            }
        }
        // Items already set on the section are kept; the stored copy only fills an empty slot.
        if (section.getItems() == null) {
            section.setItems(items != null ? items : new ArrayList<FeedItem>());
        }
    }
}
