package flipboard.service;

import java.util.List;

/**
 * Reads the stored sections of a session, in position order, into a list that
 * FinishLoadingSectionsTask later hands to the session. The cover stories section is kept aside.
 */
final class LoadSectionsTask extends DatabaseTask {
    final UserSession session;
    final List<Section> sections;
    final boolean refreshDue;

    LoadSectionsTask(UserSession session, List<Section> sections, boolean refreshDue) {
        this.session = session;
        this.sections = sections;
        this.refreshDue = refreshDue;
    }

    @Override
    public final void perform() {
        if (select(null, "uid = ?", new String[]{session.uid}, "pos")) {
            do {
                Section section = new Section(this);
                if (section.isCoverStories()) {
                    if (session.coverStories != null) {
                        continue;
                    }
                    session.coverStories = section;
                }
                if (refreshDue) {
                    section.setNeedsRefresh(true);
                }
                sections.add(section);
            } while (dbCursor.moveToNext());
        }
    }
}
