package flipboard.util;

/**
 * Receives events from ObserverList; source is whatever that list's getSource returns.
 */
public interface Observer {
    /**
     * Handles an observable event.
     *
     * @param source the object sending the event.
     * @param diff   a freeform object given in conjunction with the event.
     * @param hint   another freeform object.
     */
    void onEvent(Object source, Object diff, Object hint);
}
