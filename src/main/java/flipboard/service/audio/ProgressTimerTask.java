/*
 * Timer task that refreshes the service's notification on each tick, except while keepForeground
 * is set; forceUpdate is always false here.
 */
package flipboard.service.audio;

import java.util.TimerTask;

final class ProgressTimerTask extends TimerTask {
    final MediaPlayerService service;
    final boolean forceUpdate;

    ProgressTimerTask(MediaPlayerService service) {
        super();
        this.service = service;
        this.forceUpdate = false;
    }

    @Override
    public final void run() {
        if (service.keepForeground) {
            return;
        }

        MediaPlayerService.updateNotification(service, forceUpdate);
    }
}
