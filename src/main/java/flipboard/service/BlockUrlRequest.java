package flipboard.service;

/**
 * Adds a source URL to the user state's block list.
 */
final class BlockUrlRequest implements SyncRequest {
    final UserSession session;
    final String url;

    BlockUrlRequest(UserSession session, String url) {
        this.session = session;
        this.url = url;
    }

    @Override
    public final boolean apply() {
        if (session.currentState == null) {
            return false;
        }
        session.currentState.addBlockedUrl(url);
        return true;
    }
}
