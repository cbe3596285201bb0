package flipboard.model;

/**
 * What a getState or putState request returns.
 */
public interface StateResult {
    int getRevision();
}
