package flipboard.service.audio;

import java.util.TimerTask;

/**
 * Fires when playback paused 10 minutes ago: the player is released and the service stops.
 */
final class PauseTimeoutTask extends TimerTask {
    final MediaPlayerService service;

    PauseTimeoutTask(MediaPlayerService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        service.stopService();
    }
}
