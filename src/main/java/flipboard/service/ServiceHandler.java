/*
 * Handler bound to the service thread's looper. Any message it receives is only logged as
 * unexpected, while posted Runnables run without reaching handleMessage.
 */
package flipboard.service;

import android.os.Handler;
import android.os.Message;

import flipboard.util.Log;

final class ServiceHandler extends Handler {
    final ServiceThread thread;

    ServiceHandler(ServiceThread thread) {
        this.thread = thread;
    }

    @Override
    public final void handleMessage(Message message) {
        Log.logger.warn("Message: %s entirely unexpected!", message);
    }
}
