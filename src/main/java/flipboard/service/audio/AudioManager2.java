/*
 * Lets screens drive the bound MediaPlayerService and hear what it reports. Each playback command
 * goes straight to the service when playerService is set. Otherwise the command is stored in
 * pendingRequest with an action, and ensureServiceBound binds the service, starting it if needed.
 * AudioServiceConnection then sets playerService and replays the request. Service messages reach
 * onEvent, are moved to the main thread and are rebroadcast to this object's observers as
 * AudioEvent values, while the static instance, which sendCommand uses, points at the most
 * recently built manager.
 */
package flipboard.service.audio;

import flipboard.service.FlipboardManager;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import flipboard.io.UsageEvent;
import flipboard.model.FeedItem;
import flipboard.service.Section;
import flipboard.util.Log;
import flipboard.util.Observer;
import flipboard.util.ObserverList;

/**
 * Manages the audioservice from an activity.
 */
public final class AudioManager2 extends ObserverList implements Observer {
    public static Log log = Log.forTag("audio");
    /**
     * Used both to bind and to start the service, and read by AudioServiceConnection when it stops
     * an idle service.
     */
    Intent serviceIntent;
    private Context context;
    private ServiceConnection connection;
    /**
     * Set by AudioServiceConnection on connect and cleared on unbind or disconnect; every
     * isServiceBound check tests this field for null.
     */
    MediaPlayerService playerService;
    /**
     * Command waiting for the service to connect, replayed and then cleared by
     * AudioServiceConnection; it is also filled on STOP_SERVICE, so a later play or skip can
     * rebind and pick up where the service stopped.
     */
    PlaybackRequest pendingRequest;
    public static AudioManager2 instance;

    public AudioManager2(Context context) {
        this.context = context;
        serviceIntent = new Intent(context, MediaPlayerService.class);
        // Each new manager replaces the static instance.
        instance = this;
    }

    public static void logControlUsage(String control) {
        UsageEvent event = new UsageEvent("event");
        event.addParam("id", "Audio ControlsUsed");
        event.addParam("control", control);
        event.send();
    }

    public final void playFrom(String referrer) {
        // Unbound with no saved request does nothing, since there is nothing to resume; unbound
        // with one marks it to play and rebinds.
        if (!isServiceBound() && pendingRequest != null) {
            pendingRequest.action = "play";
            this.ensureServiceBound(false);
        } else if (isServiceBound()) {
            playerService.playWithReason(referrer);
        }

    }

    public final void unbind() {
        if (isServiceBound()) {
            // The manager stops observing before unbinding, and the fields are cleared before
            // observers hear AUDIO_BECAME_INACTIVE, so isActive already reads false for them.
            this.playerService.removeObserver(this);
            context.unbindService(connection);
            connection = null;
            playerService = null;
            notifyObservers(AudioEvent.AUDIO_BECAME_INACTIVE, null);
        }
    }

    @Override
    public final void onEvent(final Object sender, final Object event, final Object object) {
        // PrepareTask reports from the player's task thread; the screens hear each event on the
        // UI thread.
        if (!FlipboardManager.instance.isMainThread()) {
            FlipboardManager.instance.postToMain(new Runnable() {
                @Override
                public void run() {
                    onEvent(sender, event, object);
                }
            });
            return;
        }
        ServiceMessage message = (ServiceMessage) event;
        switch (message) {
            case STOP_SERVICE:
                // The service hands over what it was playing, kept so that a later play or skip
                // can restore it after rebinding.
                pendingRequest = (PlaybackRequest) object;
                unbind();
                break;
            case PLAYERSTATE_CHANGED: {
                PlayerState state = (PlayerState) object;
                notifyObservers(AudioEvent.PLAYERSTATE_CHANGED, state);
                break;
            }
            case SONG_CHANGED:
                notifyObservers(AudioEvent.SONG_CHANGED, object);
                break;
            case PLAYER_ERROR:
                notifyObservers(AudioEvent.PLAYER_ERROR, object);
                break;
            default:
                break;
        }
    }

    public final void playItem(FeedItem item, Section section, String referrer) {
        if (!isServiceBound()) {
            // Stored without the isAudioItem check; that check runs when the connection replays
            // this call with the service bound.
            this.pendingRequest = new PlaybackRequest(item, section, referrer);
            this.pendingRequest.action = "play";
            this.ensureServiceBound(false);
        } else if (isAudioItem(item)) {
            playerService.playItem(item, section, referrer);
        } else {
            Log.errorLogger.error("Can't play this item, it's not an audio item: %s", item);
        }
    }

    public final void playStream(String url, String stationName, String artist, String referrer) {
        if (!this.isServiceBound()) {
            this.pendingRequest = new PlaybackRequest(url, stationName, artist, referrer);
            this.pendingRequest.action = "play";
            this.ensureServiceBound(false);
        } else if (playerService == null) {
            Log.errorLogger.error("No mediaPlayerService available, we can't play");
        } else {
            this.playerService.playStream(url, stationName, artist, referrer);
        }
    }

    public final void setSource(String source, String referrer) {
        if (this.isServiceAvailable()) {
            this.playerService.resumeStream(source, referrer);
        }

    }

    public final int getCurrentPosition() {
        return this.isServiceAvailable() ? this.playerService.getPosition() : 0;
    }

    public final int getDuration() {
        return this.isServiceAvailable() ? this.playerService.getDuration() : 0;
    }

    public final void seekTo(int position) {
        if (this.isServiceAvailable()) {
            this.playerService.seekTo(position);
        }

    }

    public final void pauseWithReason(String referrer) {
        if (this.isServiceAvailable()) {
            this.playerService.pauseWithReason(referrer);
        }

    }

    public final void setShuffleMode(String referrer) {
        if (this.isServiceAvailable()) {
            this.playerService.stopWithReason(referrer);
        }

    }

    public final boolean isPlaying() {
        return this.isServiceBound() && this.playerService.isPlaying();
    }

    public final boolean isPrepared() {
        return this.isServiceBound() && this.playerService.isPaused();
    }

    public final boolean isStopped() {
        return this.isServiceBound() && this.playerService.isPausedByUser();
    }

    public final FeedItem getCurrentItem() {
        return this.isServiceBound() ? this.playerService.getCurrentItem() : null;
    }

    public final Section getCurrentSection() {
        return this.isServiceBound() ? this.playerService.getCurrentSection() : null;
    }

    public final Song getCurrentSong() {
        return this.isServiceBound() ? playerService.getCurrentTrack() : null;
    }

    /**
     * Like isServiceBound, but a false answer also tells observers the service can't be reached,
     * so the controls that use it report the failure instead of silently doing nothing.
     */
    private boolean isServiceAvailable() {
        if (isServiceBound()) {
            return true;
        } else {
            notifyObservers(AudioEvent.MEDIAPLAYERSERVICE_UNREACHABLE, null);
            return false;
        }
    }

    private boolean isServiceBound() {
        return this.playerService != null;
    }

    public final boolean hasSong() {
        return isServiceBound() && (getCurrentSong() != null);
    }

    public final void skipForward() {
        if (!this.isServiceBound() && pendingRequest != null) {
            pendingRequest.action = "next";
            ensureServiceBound(false);
        } else if (this.isServiceBound()) {
            playerService.skipTrack(true, "inAppSkipForwardButton");
        }

    }

    public final void skipBack() {
        if (!this.isServiceBound() && pendingRequest != null) {
            pendingRequest.action = "previous";
            ensureServiceBound(false);
        } else if (this.isServiceBound()) {
            playerService.skipTrack(false, "inAppSkipBackButton");
        }
    }

    public final void pause() {
        if (isServiceBound()) {
            // Hands the background signal to the service, and does nothing while unbound.
            playerService.onAppBackground();
        }
    }

    public final void togglePlayback() {
        if (isServiceBound()) {
            // Bound, the toggle hands the foreground signal to the service; unbound, it reconnects
            // only to a service that is already running.
            playerService.onAppForeground();
        } else {
            ensureServiceBound(true);
        }
    }

    private void ensureServiceBound(boolean actionIsTogglePlayBack) {
        // One connection object is reused across rebinds until unbind sets it to null.
        if (connection == null) {
            connection = new AudioServiceConnection(this);
        }

        // A toggle only rebinds to a service that is already running and never starts one; other
        // callers bind with auto-create and also start the service, so it stays alive after a
        // later unbind.
        if (actionIsTogglePlayBack) {
            if (MediaPlayerService.running) {
                context.bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE);
            }

        } else {
            context.bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE);
            if (!MediaPlayerService.running) {
                this.context.startService(this.serviceIntent);
            }
        }

    }

    public static boolean isAudioItem(FeedItem item) {
        // True for an audio item, or for any other item whose first child is audio; for example, a
        // non-audio item with null or empty children gives false. item must not be null.
        return !item.type.equals("audio") ? item.children != null && item.children.size() > 0 && item.children.get(0).type.equals("audio") : true;
    }

    /**
     * "pause" or "play" from a control outside the player screen.
     */
    public static void sendCommand(String command) {
        // Falls back to the player held by FlipboardManager when no manager has been built; with
        // neither, the command is dropped.
        AudioManager2 manager = instance != null ? instance : FlipboardManager.instance.getAudioPlayer();
        if (manager == null) {
            return;
        }
        // Any command other than "pause" or "play" is ignored.
        if ("pause".equals(command)) {
            manager.pauseWithReason("playPauseButton");
        } else if ("play".equals(command)) {
            manager.playFrom("playPauseButton");
        }
    }

    public final boolean isActive() {
        return isServiceBound();
    }

    public final boolean isPaused() {
        return isServiceBound() && playerService.isPaused();
    }

    public final boolean isBuffering() {
        return getState() == AudioState.BUFFERING;
    }

    /**
     * Playing, preparing a track (buffering) or neither.
     */
    public final AudioState getState() {
        if (!isServiceBound()) {
            return AudioState.NOT_PLAYING;
        }
        if (playerService.isPlaying()) {
            return AudioState.PLAYING;
        }
        // Not playing but preparing counts as buffering, unless the service has been stopped.
        return playerService.preparing && !playerService.stopped ? AudioState.BUFFERING : AudioState.NOT_PLAYING;
    }
}
