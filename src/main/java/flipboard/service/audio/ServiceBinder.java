/*
 * Binder handed to clients of MediaPlayerService; getService returns the wrapped service, or null
 * after clearService.
 */
package flipboard.service.audio;

import android.os.Binder;

/**
 * Binds a service to a client
 */
public final class ServiceBinder extends Binder {
    MediaPlayerService service;

    public ServiceBinder(MediaPlayerService service) {
        this.service = service;
    }

    public final MediaPlayerService getService() {
        return this.service;
    }

    public final void clearService() {
        this.service = null;
    }
}
