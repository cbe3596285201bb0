/*
 * Wraps the platform MediaPlayer with its own PlayerState, which each overridden lifecycle call
 * sets and broadcasts to listeners. The query methods read that tracked state rather than the
 * platform's. getDuration and getCurrentPosition return 0 unless the state is prepared, started,
 * paused or stopped. setSource lets the player read from one url while reporting another as its
 * data source.
 */
package flipboard.service.audio;

import android.media.MediaPlayer;

import flipboard.util.Log;
import flipboard.util.ObservableValue;
import flipboard.util.Observer;

import java.io.IOException;

/**
 * Wrapper of android Media Player which helps with avoiding illegal state exceptions.
 * the wrapper isn't perfect, and allows for things like prepare() being called when the player is already prepared,
 * but does make it harder to mess things up, and also notifies its listeners when the state changes
 */
public final class SongMediaPlayer extends MediaPlayer{
    public static Log log = AudioManager2.log;
    /**
     * Built before the constructor body runs, so the initial CREATED state is sent to an empty
     * list.
     */
    private ObservableValue listeners = new ObservableValue(this);
    private PlayerState state;
    /**
     * The url the caller asked for, which can differ from the one actually read after redirect
     * resolution; null after clear.
     */
    private String dataSourceUrl;

    public SongMediaPlayer() {
        updateState(PlayerState.CREATED, true);
    }

    public final void addListener(Observer o) {
        listeners.addObserver(o);
    }

    public final void removeListener(Observer o) {
        listeners.removeObserver(o);
    }

    @Override
    public final int getDuration() {
        return !isPrepared() && !isPlaying() && !isPaused() && !isStopped() ? 0 : super.getDuration();
    }

    @Override
    public final int getCurrentPosition() {
        return !isPrepared() && !isPlaying() && !isPaused() && !isStopped() ? 0 : super.getCurrentPosition();
    }

    public final void clear(boolean notifyListeners) {
        // Only a started player is stopped first; reset follows in every case.
        if (isPlaying()) {
            super.stop();
        }
        dataSourceUrl = null;
        super.reset();
        // clear(false) lets PrepareTask empty the player without broadcasting EMPTY.
        updateState(PlayerState.EMPTY, notifyListeners);
    }

    @Override
    public final void setDataSource(String path) throws IOException {
        setSource(path, path);
    }

    /**
     * dataSourceUrl is recorded before the platform call, so it stays set even if that call
     * throws.
     */
    public final void setSource(String dataSourceUrl, String resolvedUrl) throws IOException {
        this.dataSourceUrl = dataSourceUrl;
        super.setDataSource(resolvedUrl);
    }

    public final String getDataSourceUrl() {
        return dataSourceUrl;
    }

    @Override
    public final void reset() {
        // Routed through clear, so the tracked state becomes EMPTY and listeners are told.
        this.clear(true);
    }

    @Override
    public final void start() {
        // Here and in pause, stop and prepare, the state update follows the platform call, so a
        // call that throws leaves the tracked state unchanged.
        super.start();
        updateState(PlayerState.STARTED, true);
    }

    @Override
    public final void pause() {
        super.pause();
        updateState(PlayerState.PAUSED, true);
    }

    @Override
    public final void stop() {
        super.stop();
        updateState(PlayerState.STOPPED, true);
    }

    @Override
    public final void release() {
        // Listeners hear EMPTY before the list is set to null and the platform player is released.
        updateState(PlayerState.EMPTY, true);
        listeners.getObserverCount();
        listeners = null;
        super.release();
    }

    @Override
    public final void prepare() throws IOException {
        super.prepare();
        updateState(PlayerState.PREPARED, true);
    }

    /**
     * PREPARED is reported as preparing starts (buffering), before the player can report that it
     * is ready.
     */
    @Override
    public final void prepareAsync() {
        updateState(PlayerState.PREPARED, true);
        super.prepareAsync();
    }

    public final PlayerState getState(){
        return state;
    }

    /**
     * Records and broadcasts a state without any platform call.
     */
    public final void setState(PlayerState state) {
        updateState(state, true);
    }

    private void updateState(PlayerState state, boolean notifyListeners) {
        this.state = state;
        if(notifyListeners) {
            listeners.notifyObservers(state, null);
        }
    }
    public final boolean isEmpty(){
        return this.state == PlayerState.EMPTY;
    }

    private boolean isStopped(){
        return this.state == PlayerState.STOPPED;
    }

    /**
     * Reports the tracked state, not the platform's own playing flag.
     */
    @Override
    public final boolean isPlaying() {
        return this.state == PlayerState.STARTED;
    }

    public final boolean isPaused() {
        return this.state == PlayerState.PAUSED;
    }

    public final boolean isPrepared() {
        return this.state == PlayerState.PREPARED;
    }


}
