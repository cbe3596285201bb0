package flipboard.service;

/**
 * Reports a success flag, a maintenance notice (onFailure) or an error (onNotice).
 */
public interface FlapListener {

    public abstract void onResult(boolean success);

    public abstract void onFailure(String message);

    public abstract void onNotice(String message);

}
