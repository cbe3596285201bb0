package flipboard.remoteservice;

/**
 * Errors reported to a library client.
 */
public enum ErrorCode {
    NO_NETWORK_CONNECTIVITY,
    INVALID_ARGUMENTS,
    TIMEOUT
}
