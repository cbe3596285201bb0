package flipboard.service;

/**
 * Outcome of a login, account creation or profile update, sent as the event to the caller's
 * observer.
 */
public enum LoginResult {
    SUCCEEDED,
    FAILED,
    FAILED_WITH_MESSAGE,
    SWITCHAROO
}
