package flipboard.io;

import flipboard.util.Observer;

/**
 * Observer of an {@link ImageRequest}. Its priority tells the fetch manager how urgently the
 * requests it watches are wanted: the highest priority among a request's observers wins.
 */
public abstract class ImageObserver implements Observer {
    private volatile int priority;

    public ImageObserver() {
        this(50);
    }

    public ImageObserver(int priority) {
        this.priority = priority;
    }

    final int getPriority() {
        return priority;
    }

    public final void setPriority(int priority) {
        if (this.priority != priority) {
            this.priority = priority;
            if (FetchManager.instance != null) {
                FetchManager.instance.wakeUp();
            }
        }
    }

    /**
     * Sleeps the calling thread for the given time; an interrupt ends the pause early.
     */
    protected final void pause(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Called with (ImageRequest, FetchState, LoadResponse) on every state change of an observed
     * request, and once with the current state when the observer is added.
     */
    @Override
    public abstract void onEvent(Object request, Object state, Object response);
}
