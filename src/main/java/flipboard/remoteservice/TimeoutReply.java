/*
 * Posted when a request starts and run after the fetch timeout. It replies with a TIMEOUT error
 * under the request's section key if the client is still registered.
 */
package flipboard.remoteservice;

import android.os.Messenger;

final class TimeoutReply implements Runnable {
    final IncomingHandler handler;
    final Messenger replyTo;
    /**
     * Used only in the log message.
     */
    final int timeoutSeconds;
    final String sectionKey;

    TimeoutReply(IncomingHandler handler, Messenger replyTo, int timeoutSeconds, String sectionKey) {
        this.handler = handler;
        this.replyTo = replyTo;
        this.timeoutSeconds = timeoutSeconds;
        this.sectionKey = sectionKey;
    }

    @Override
    public final void run() {
        if (handler.service.replyMessengers.contains(replyTo)) {
            MessengerService.log.warn("Timeout of %d seconds has occured while fetching items for library, replying error",
                    timeoutSeconds);
            // The client is still registered, so it gets a timeout error.
            handler.service.sendResult(sectionKey, false, replyTo, ErrorCode.TIMEOUT.toString());
        }
    }
}
