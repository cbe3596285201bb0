/*
 * Deletes one section's row from the table, matching on the section's row id.
 */
package flipboard.service;

/**
 * Deletes a section's row.
 */
final class DeleteSectionTask extends DatabaseTask {
    final UserSession session;
    final Section section;

    DeleteSectionTask(UserSession session, Section section) {
        this.session = session;
        this.section = section;
    }

    @Override
    public final void perform() {
        // A section with no id is skipped, leaving the table unchanged.
        if (section.hasId()) {
            database.delete(table, "id = ?", new String[]{String.valueOf(section.getRowId())});
        }
    }
}
