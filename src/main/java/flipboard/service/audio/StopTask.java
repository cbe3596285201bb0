package flipboard.service.audio;

import java.util.TimerTask;

/**
 * Fires 10 minutes after a stop that kept the service alive: the player is released and the
 * service stops.
 */
final class StopTask extends TimerTask {
    final MediaPlayerService service;

    StopTask(MediaPlayerService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        service.stopService();
    }
}
