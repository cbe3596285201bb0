/*
 * Runs as a Runnable and queues one DeleteSectionTask per listed section on the "sections" table
 * through the manager.
 */
package flipboard.service;

import java.util.List;

/**
 * Deletes the rows of sections pruned from a session.
 */
final class DeleteSectionsTask implements Runnable {
    final UserSession session;
    final List<Section> sections;

    DeleteSectionsTask(UserSession session, List<Section> sections) {
        this.session = session;
        this.sections = sections;
    }

    @Override
    public final void run() {
        FlipboardManager manager = FlipboardManager.instance;
        for (Section section : sections) {
            // Each section gets its own task, so each deletion runs in its own transaction.
            manager.runTask("sections", new DeleteSectionTask(session, section));
        }
    }
}
