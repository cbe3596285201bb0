package flipboard.service;

/**
 * Removes the section at an index of the list. upload tells whether the server's list should
 * follow at once.
 */
final class RemoveSectionRequest implements SyncRequest {
    final UserSession session;
    final int index;
    final Section section;
    final boolean upload;

    RemoveSectionRequest(UserSession session, int index, Section section, boolean upload) {
        this.session = session;
        this.index = index;
        this.section = section;
        this.upload = upload;
    }

    @Override
    public final boolean apply() {
        if (index < session.sections.size() && session.sections.get(index) == section) {
            session.sections.remove(index);
        } else {
            session.sections.remove(section);
        }
        section.removeObserver(session.listener);
        return upload;
    }
}
