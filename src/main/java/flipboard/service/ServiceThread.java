/*
 * Background thread that runs a message loop and publishes its handler to the manager.
 */
package flipboard.service;

import android.os.Looper;

final class ServiceThread extends Thread {
    final FlipboardManager manager;

    ServiceThread(FlipboardManager manager, String name) {
        super(name);
        this.manager = manager;
    }

    @Override
    public final void run() {
        // The looper must be prepared before the handler is built, since the handler binds to this
        // thread's looper; loop() then blocks for the thread's life.
        Looper.prepare();
        this.manager.uiHandler = new ServiceHandler(this);
        android.os.Process.setThreadPriority(10);
        Looper.loop();
    }
}
