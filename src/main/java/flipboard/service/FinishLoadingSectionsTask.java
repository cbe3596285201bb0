package flipboard.service;

import java.util.List;

/**
 * Hands the sections read from the store to the session on the main thread: hidden ones to the
 * hidden list, the others to the section list, sorted by position. A session whose last sync is
 * old refreshes them.
 */
final class FinishLoadingSectionsTask implements Runnable {
    final UserSession session;
    final FlipboardManager manager;
    final List<Section> loaded;
    final boolean refreshDue;

    FinishLoadingSectionsTask(UserSession session, FlipboardManager manager, List<Section> loaded, boolean refreshDue) {
        this.session = session;
        this.manager = manager;
        this.loaded = loaded;
        this.refreshDue = refreshDue;
    }

    @Override
    public final void run() {
        for (Section section : loaded) {
            if (section.isHidden()) {
                session.addHiddenSection(section);
            } else if (!session.sections.contains(section)) {
                session.sections.add(section);
                section.addObserver(session.listener);
            }
        }
        session.sortSections();
        session.ready = true;
        session.notifyObservers(SyncEvent.SECTIONS_CHANGED, null);
        if (refreshDue) {
            session.refreshSections(false);
        }
    }
}
