package flipboard.service.audio;

import java.util.TimerTask;

/**
 * Fires when playback failed 10 minutes ago: the player is released and the service stops.
 */
final class ErrorRecoveryTask extends TimerTask {
    final MediaPlayerService service;

    ErrorRecoveryTask(MediaPlayerService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        service.stopService();
    }
}
