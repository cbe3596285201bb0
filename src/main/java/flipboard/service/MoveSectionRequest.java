/*
 * Applies a reorder of the session's section list as a sync request, saving each section whose
 * position changed.
 */
package flipboard.service;

import java.util.List;

/**
 * Moves a section from one index of the list to another and renumbers the positions.
 */
final class MoveSectionRequest implements SyncRequest {
    final UserSession session;
    final int from;
    final int to;

    MoveSectionRequest(UserSession session, int from, int to) {
        this.session = session;
        this.from = from;
        this.to = to;
    }

    @Override
    public final boolean apply() {
        List<Section> sections = session.sections;
        // Out-of-range indexes or a move onto the same index return false and leave the list
        // untouched.
        if (from < 0 || from >= sections.size() || to < 0 || to >= sections.size() || from == to) {
            return false;
        }
        Section section = sections.remove(from);
        sections.add(to, section);
        // No entry below the lower of from and to can shift; moving 4 to 1 renumbers entries 1
        // through 4, and later entries already match.
        for (int i = Math.min(from, to); i < sections.size(); i++) {
            Section s = sections.get(i);
            if (s.getPos() != i) {
                s.setPos(i);
                session.saveSection(s, false);
            }
        }
        session.notifyObservers(SyncEvent.SECTIONS_CHANGED, null);
        return true;
    }
}
