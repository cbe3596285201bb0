package flipboard.io;

import java.io.File;

import flipboard.util.Observer;
import flipboard.util.ObserverList;

/**
 * One URL handed out by {@link FetchManager}. Observers get (this, FetchState, LoadResponse) on each
 * state change; the response is set once the state is Ready. Requests for the same URL are shared
 * and counted: every fetch must be matched by one release (or close/cancel).
 */
public class ImageRequest extends ObserverList {
    final FetchManager manager;
    final String url;
    final String key;
    final File file;
    /** Download again even when the cache holds the URL. */
    final boolean refresh;
    /** Download even when the data-usage setting holds back downloads on this network. */
    final boolean anyNetwork;
    private volatile FetchState state = FetchState.Loading;
    private LoadResponse response;
    int refs = 1;
    boolean registered;

    ImageRequest(FetchManager manager, String url, String key, File file, boolean refresh, boolean anyNetwork) {
        this.manager = manager;
        this.url = url;
        this.key = key;
        this.file = file;
        this.refresh = refresh;
        this.anyNetwork = anyNetwork;
    }

    public final String getUrl() {
        return url;
    }

    /**
     * The cache key of the URL.
     */
    public final String getKey() {
        return key;
    }

    public final FetchState getStatus() {
        return state;
    }

    final LoadResponse getResponse() {
        return response;
    }

    public final boolean isReady() {
        return state == FetchState.Ready;
    }

    /**
     * True once the request ended, whether or not it succeeded.
     */
    public final boolean isFinished() {
        return state.ordinal() > FetchState.Paused.ordinal();
    }

    /**
     * The highest priority among the observers, 0 when none watches.
     */
    final int getPriority() {
        int priority = 0;
        for (Object o : observers) {
            if (o instanceof ImageObserver) {
                priority = Math.max(priority, ((ImageObserver) o).getPriority());
            }
        }
        return priority;
    }

    /**
     * Adds the observer and tells it the current state at once, so an observer added after the
     * request finished still hears the result.
     */
    @Override
    public void addObserver(Observer observer) {
        super.addObserver(observer);
        FetchState current;
        LoadResponse currentResponse;
        synchronized (this) {
            current = state;
            currentResponse = response;
        }
        notifyObserver(observer, current, currentResponse);
        manager.wakeUp();
    }

    /**
     * Sets the state and tells the observers; nothing happens when the state is unchanged.
     */
    final void setState(FetchState newState, LoadResponse newResponse) {
        if (changeState(newState, newResponse)) {
            notifyObservers(newState, newResponse);
        }
    }

    /**
     * Sets the state without telling anyone; true if it changed.
     */
    final synchronized boolean changeState(FetchState newState, LoadResponse newResponse) {
        if (state == newState && response == newResponse) {
            return false;
        }
        state = newState;
        response = newResponse;
        return true;
    }

    /**
     * Tells the observers the current state.
     */
    final void notifyState() {
        FetchState current;
        LoadResponse currentResponse;
        synchronized (this) {
            current = state;
            currentResponse = response;
        }
        notifyObservers(current, currentResponse);
    }

    /**
     * Reads the body into memory, so that getBody on the response no longer touches the disk.
     */
    public final void prepare() throws java.io.IOException {
        LoadResponse r = response;
        if (r != null) {
            r.getBody();
        }
    }

    /**
     * Drops one reference; the last one takes the request off the download queue if it has not
     * started.
     */
    public final void release() {
        manager.release(this);
    }

    public final void close() {
        release();
    }

    public final void cancel() {
        release();
    }

    @Override
    public String toString() {
        return url + "," + state;
    }
}
