package flipboard.service;

/**
 * Reports a success flag, a failure message, or a notice.
 */
public interface FlapListener {

    public abstract void onResult(boolean success);

    public abstract void onFailure(String message);

    public abstract void onNotice(String message);

}
