package flipboard.service;

/**
 * Events sent to the observers of a UserSession.
 */
public enum SyncEvent {
    SYNC_STARTED,
    SYNC_SUCCEEDED,
    SYNC_FAILED,
    SECTIONS_CHANGED,
    ACCOUNT_ADDED,
    ACCOUNT_REMOVED
}
