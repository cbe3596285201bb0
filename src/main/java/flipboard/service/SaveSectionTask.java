package flipboard.service;

import android.content.ContentValues;

/**
 * Stores a section's row again; with withItems its items and toc item too. A section without a
 * row yet gets one.
 */
final class SaveSectionTask extends DatabaseTask {
    final UserSession session;
    final boolean withItems;
    final Section section;
    final long startTime;

    SaveSectionTask(UserSession session, boolean withItems, Section section, long startTime) {
        this.session = session;
        this.withItems = withItems;
        this.section = section;
        this.startTime = startTime;
    }

    @Override
    public final void perform() {
        ContentValues values = SaveNewSectionTask.rowValues(section, withItems);
        if (!section.hasId() || database.update(table, values, "id = ?", new String[]{String.valueOf(section.getRowId())}) == 0) {
            values.put("uid", session.uid);
            section.setId((int) database.insert(table, null, values));
        }
        section.sectionMeta.dirty = false;
    }
}
