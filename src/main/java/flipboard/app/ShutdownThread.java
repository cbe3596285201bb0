/*
 * Serves as the JVM shutdown hook that the application constructor registers; running it only logs
 * a line, and the stored application is never read.
 */
package flipboard.app;

import flipboard.util.Log;

final class ShutdownThread extends Thread {

    final FlipboardApplication application;

    ShutdownThread(FlipboardApplication application, String name) {
        super(name);
        this.application = application;
    }

    @Override
    public final void run() {
        Log.logger.info("application shutdown");
    }

}
