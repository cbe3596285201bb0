/*
 * Sorts the session's coverStories section ahead of all others and the rest by ascending pos.
 */
package flipboard.service;

import java.util.Comparator;

/**
 * Orders sections by position; cover stories always come first.
 */
final class SectionComparator implements Comparator<Section> {
    final UserSession session;

    SectionComparator(UserSession session) {
        this.session = session;
    }

    @Override
    public final int compare(Section a, Section b) {
        if (a == session.coverStories) {
            // Comparing coverStories with itself must give 0 to keep the ordering consistent.
            return b == a ? 0 : -1;
        }
        if (b == session.coverStories) {
            return 1;
        }
        return Integer.compare(a.getPos(), b.getPos());
    }
}
