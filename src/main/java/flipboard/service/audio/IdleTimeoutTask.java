package flipboard.service.audio;

import java.util.TimerTask;

/**
 * Fires when playback stopped 10 minutes ago: the player is released and the service stops.
 */
final class IdleTimeoutTask extends TimerTask {
    final MediaPlayerService service;

    IdleTimeoutTask(MediaPlayerService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        service.stopService();
    }
}
