package flipboard.service;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Drops from the session's list every section that repeats an earlier one (same remote id), and
 * hands them back in removed so their rows can be deleted.
 */
final class PruneSectionsRequest implements SyncRequest {
    final UserSession session;
    final List<Section> sections;
    final List<Section> removed;

    PruneSectionsRequest(UserSession session, List<Section> sections, List<Section> removed) {
        this.session = session;
        this.sections = sections;
        this.removed = removed;
    }

    @Override
    public final boolean apply() {
        Set<String> seen = new HashSet<>();
        for (Section section : sections) {
            if (!seen.add(String.valueOf(section.getLocalId()))) {
                removed.add(section);
            }
        }
        for (Section section : removed) {
            session.sections.remove(section);
        }
        return !removed.isEmpty();
    }
}
