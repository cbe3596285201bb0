package flipboard.util;

/**
 * Copy-on-write list of observers. Add and remove are synchronized and swap in a fresh array, so
 * readers always see one consistent snapshot.
 */
public class ObserverList {

    static final Object[] EMPTY = new Object[0];

    /**
     * The list of observers connected to this observer list. A new array is made on every mutation (add / remove) so we can
     * iterate without locking.
     */
    protected Object[] observers = EMPTY;

    public final boolean hasObservers() {
        return observers.length > 0;
    }

    public final int getObserverCount() {
        return observers.length;
    }

    /**
     * Object handed to every observer as the event source; subclasses may return something else.
     */
    public Object getSource() {
        return this;
    }

    /**
     * Duplicates are not rejected, so an observer added twice is notified twice.
     */
    public synchronized void addObserver(Observer observer) {
        if (observer == null) {
            throw new NullPointerException("null observer");
        }
        // Copy this.observers to a new array, with space for the new observer.
        Object[] temporaryObservers = new Object[observers.length + 1];
        System.arraycopy(observers, 0, temporaryObservers, 0, observers.length);

        // The new observer goes in the last slot.
        temporaryObservers[temporaryObservers.length - 1] = observer;

        observers = temporaryObservers;
    }

    /**
     * Unregisters the given Observer.
     *
     * @param observer Observer to remove.
     */
    public final synchronized void removeObserver(Observer observer) {
        if (observer == null) {
            throw new NullPointerException("null observer");
        }
        int removed = 0;
        // Walks from the end so that removing slot i never shifts slots still to be visited. Every
        // occurrence of the observer is removed.
        for (int i = observers.length; --i >= 0; ) {
            // Matches by identity, not equals.
            if (observers[i] == observer) {
                if (observers.length == 1) {
                    observers = EMPTY;
                } else {
                    Object[] temporaryObservers = new Object[observers.length - 1];
                    System.arraycopy(observers, 0, temporaryObservers, 0, i);
                    if (i + 1 < observers.length) {
                        System.arraycopy(observers, i + 1, temporaryObservers, i, observers.length - (i + 1));
                    }
                    observers = temporaryObservers;
                }
                removed++;
            }
        }
        // Removing an observer that was never added is logged, not thrown.
        if (removed == 0) {
            Log.ERRORS.log("cannot remove observer: %s from %s, %t", observer, this);
        }
    }

    public final void notifyObservers(Object diff, Object hint) {
        // Iterates the array read at loop start, so adds or removes made during notification take
        // effect on the next call.
        for (Object observerObject : observers) {
            notifyObserver((Observer) observerObject, diff, hint);
        }
    }

    /**
     * A throwing observer is reported and does not stop the rest from being notified.
     */
    public final void notifyObserver(Observer observer, Object diff, Object hint) {
        try {
            observer.onEvent(getSource(), diff, hint);
        } catch (Throwable t) {
            Log.ERRORS.report(t);
        }
    }
}
