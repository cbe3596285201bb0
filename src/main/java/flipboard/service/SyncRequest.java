package flipboard.service;

/**
 * A change to a user's state. apply makes the change locally and tells whether the new state
 * should be uploaded now.
 */
interface SyncRequest {
    boolean apply();
}
