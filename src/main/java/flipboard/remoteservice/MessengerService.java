/*
 * A bound service through which other apps request section items. IncomingHandler processes their
 * messages. sendResult answers each request with a what-3 message carrying responseKey, result
 * and, on failure, errorMessage. Registered clients and their bundles are kept in replyMessengers
 * and replyBundles, which timeout and update replies check before sending.
 */
package flipboard.remoteservice;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import flipboard.service.RemoteResource;
import flipboard.service.FlipboardManager;
import flipboard.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

public class MessengerService extends Service {

    public static Log log = Log.create("library server");

    /**
     * Loaded when a client binds; each FeedsFileListener removes itself from this resource after
     * replying.
     */
    RemoteResource externalFeeds;
    ArrayList replyMessengers = new ArrayList(1);
    HashMap replyBundles = new HashMap();

    final Messenger messenger = new Messenger(new IncomingHandler(this));

    /**
     * Sends the result of a request back to the client; the error message is only added on failure.
     */
    void sendResult(String responseKey, boolean result, Messenger replyTo, String errorMessage) {
        // Must be called on the UI thread, which is why update replies are posted to the main
        // thread first.
        FlipboardManager.assertUiThread();
        try {
            Message msg = Message.obtain(null, 3);
            msg.replyTo = messenger;
            Bundle data = new Bundle();
            data.putString("responseKey", responseKey);
            data.putBoolean("result", result);
            if (!result) {
                data.putString("errorMessage", errorMessage);
            }
            msg.setData(data);
            replyTo.send(msg);
        } catch (RemoteException e) {
            // A client that can't be reached only produces log entries; the reply is not retried.
            log.warn("Message not recieved");
            Log.defaultLog.warn(e);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        externalFeeds = FlipboardManager.instance.loadResource("externalLibraryFeeds.json", null);
        return messenger.getBinder();
    }
}
