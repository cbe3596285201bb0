/*
 * Handler on the given looper for the player service; it expects no messages and logs any that
 * arrive as an error.
 */
package flipboard.service.audio;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import flipboard.util.Log;

final class ServiceHandler extends Handler {
    final MediaPlayerService service;

    ServiceHandler(MediaPlayerService service, Looper looper) {
        super(looper);
        this.service = service;
    }

    @Override
    public final void handleMessage(Message msg) {
        Log.errorLogger.error("Message: %s entirely unexpected!", msg);
    }
}
