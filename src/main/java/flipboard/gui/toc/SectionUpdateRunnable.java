/*
 * Runs on the main thread and asks the listener's page to refresh its account header from the
 * session captured when the event arrived.
 */
package flipboard.gui.toc;

import flipboard.service.UserSession;

final class SectionUpdateRunnable implements Runnable {
    final SectionUpdateListener listener;
    final UserSession session;

    SectionUpdateRunnable(final SectionUpdateListener updateListener, final UserSession userSession) {
        listener = updateListener;
        session = userSession;
    }

    @Override
    public final void run() {
        listener.page.updateSection(session);
    }
}
