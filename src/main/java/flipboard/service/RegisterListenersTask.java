package flipboard.service;

/**
 * Lets the manager's observers know the session's sections are in place, and asks for updates of
 * those that need them.
 */
final class RegisterListenersTask implements Runnable {
    final UserSession session;
    final FlipboardManager manager;

    RegisterListenersTask(UserSession session, FlipboardManager manager) {
        this.session = session;
        this.manager = manager;
    }

    @Override
    public final void run() {
        manager.notifySectionsReset();
        manager.refreshFeeds(false);
    }
}
