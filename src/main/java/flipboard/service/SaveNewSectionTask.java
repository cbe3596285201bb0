package flipboard.service;

import android.content.ContentValues;

import flipboard.json.JsonWriter;

/**
 * Stores a section newly added to a session and gives it its row id. Cached items and the toc
 * item are stored with it when it has them.
 */
final class SaveNewSectionTask extends DatabaseTask {
    final UserSession session;
    final Section section;
    final boolean withItems;
    final boolean isPrivate;

    SaveNewSectionTask(UserSession session, Section section, boolean withItems, boolean isPrivate) {
        this.session = session;
        this.section = section;
        this.withItems = withItems;
        this.isPrivate = isPrivate;
    }

    @Override
    public final void perform() {
        ContentValues values = rowValues(section, withItems);
        values.put("uid", session.uid);
        values.put("private", Boolean.valueOf(isPrivate || section.isPrivate()));
        section.setId((int) database.insert(table, null, values));
        section.sectionMeta.dirty = false;
    }

    /**
     * The columns of a section's row; items and toc item only when withItems and the items are
     * loaded (a trimmed section keeps its stored items).
     */
    static ContentValues rowValues(Section section, boolean withItems) {
        ContentValues values = new ContentValues();
        values.put("service", section.getService());
        values.put("sectionId", section.getSectionId());
        values.put("remoteId", section.getLocalId());
        values.put("title", section.getTitle());
        values.put("image", section.getImage());
        values.put("private", Boolean.valueOf(section.isPrivate()));
        values.put("unreadRemoteId", section.getUnreadRemoteId());
        values.put("pos", Integer.valueOf(section.getPos()));
        values.put("descriptor", JsonWriter.toBytes(section.getInfo()));
        values.put("metaData", JsonWriter.toBytes(section.getMeta()));
        if (withItems && section.getItems() != null) {
            values.put("items", UserSession.serializeSectionItems(section));
            values.put("tocItem", section.getTocItem() == null ? null : JsonWriter.toBytes(section.getTocItem()));
        }
        return values;
    }
}
