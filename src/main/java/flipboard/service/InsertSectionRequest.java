package flipboard.service;

/**
 * Adds a section at a position of the list, or at its end when the position is -1 or past it.
 */
final class InsertSectionRequest implements SyncRequest {
    final UserSession session;
    final Section section;
    final int position;

    InsertSectionRequest(UserSession session, Section section, int position) {
        this.session = session;
        this.section = section;
        this.position = position;
    }

    @Override
    public final boolean apply() {
        if (position < 0 || position >= session.sections.size()) {
            session.sections.add(section);
        } else {
            session.sections.add(position, section);
        }
        // positions follow the list order; sections pushed down by the insert are saved again
        int index = session.sections.indexOf(section);
        section.setPos(index);
        for (int i = index + 1; i < session.sections.size(); i++) {
            Section s = session.sections.get(i);
            if (s.getPos() != i) {
                s.setPos(i);
                if (s.hasId()) {
                    session.saveSection(s, false);
                }
            }
        }
        return true;
    }
}
