package flipboard.service;

import flipboard.util.Observer;

/**
 * Registers itself with the manager; an added account brings the session's placeholder and
 * private sections of that service back to life.
 */
final class ManagerListener implements Observer {
    final UserSession session;
    final FlipboardManager manager;

    ManagerListener(UserSession session, FlipboardManager manager) {
        this.session = session;
        this.manager = manager;
        manager.addObserver(this);
    }

    @Override
    public final void onEvent(Object source, Object event, Object data) {
        if (event == ManagerEvent.ADD_ACCOUNT && data instanceof Account && manager.getUser() == session) {
            session.updateSectionsForAccount(null);
        }
    }
}
