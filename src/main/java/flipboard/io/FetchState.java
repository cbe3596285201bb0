package flipboard.io;

/**
 * State of an {@link ImageRequest}. Callers treat every state ordered after Loading as the end of
 * a load, so Loading must stay first.
 */
public enum FetchState {
    Loading,
    Paused,
    Failed,
    NotFound,
    Timeout,
    Ready
}
