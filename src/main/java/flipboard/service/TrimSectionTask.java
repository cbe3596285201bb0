package flipboard.service;

/**
 * Stores a section again after its oldest item was dropped.
 */
final class TrimSectionTask implements Runnable {
    final UserSession session;
    final Section section;

    TrimSectionTask(UserSession session, Section section) {
        this.session = session;
        this.section = section;
    }

    @Override
    public final void run() {
        session.saveSection(section, true);
    }
}
