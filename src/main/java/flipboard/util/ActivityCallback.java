package flipboard.util;

/**
 * A callback with one argument (an activity, a section, a result...), chosen by its caller.
 */
public interface ActivityCallback {
    void call(Object object);
}
