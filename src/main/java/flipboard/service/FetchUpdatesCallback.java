package flipboard.service;

import flipboard.model.UserInfo;

/**
 * Takes the accounts of the fetched user info into the session and then runs the caller's
 * runnable.
 */
final class FetchUpdatesCallback implements ResultCallback {
    final UserSession session;
    final Runnable onSuccess;

    FetchUpdatesCallback(UserSession session, Runnable onSuccess) {
        this.session = session;
        this.onSuccess = onSuccess;
    }

    @Override
    public final void onResult(Object result) {
        if (result instanceof UserInfo) {
            UserInfo info = (UserInfo) result;
            session.updateAccounts(info.services, info.otherServices);
        }
        if (onSuccess != null) {
            onSuccess.run();
        }
    }

    @Override
    public final void onError(String message) {
        UserSession.LOG.warning("failed to fetch user updates: %s", message);
    }
}
