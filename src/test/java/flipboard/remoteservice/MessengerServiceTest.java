/*
 * Drives MessengerService the way an outside client would. The service's binder is registered for
 * its component, and a client binds through the application context and registers with message
 * what=1. It then sends what=3 requests built by ask, and each reply comes back to the client's
 * Handler on the main looper as a what=3 message carrying a Bundle. A known category succeeds and
 * leaves items in topic/science, while an unknown one fails with INVALID_ARGUMENTS.
 */
package flipboard.remoteservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import flipboard.app.AppRunner;
import flipboard.app.ServerApplication;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;

/**
 * A library client in another app binds to the exported remote service through its context,
 * registers and asks for a category's items; the category's section (looked up in
 * externalLibraryFeeds.json) is fetched from the server and the client gets a success reply. An
 * unknown category gets INVALID_ARGUMENTS.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServerApplication.class)
public class MessengerServiceTest {
    /**
     * The client's handler appends each reply Bundle here, and the waits below count its entries.
     */
    final List<Bundle> replies = new ArrayList<>();

    @Test
    public void repliesWithTheItemsOfACategory() throws RemoteException {
        // the system: the service is created, and bound when a client asks for it
        Application app = RuntimeEnvironment.getApplication();
        ComponentName component = new ComponentName(app, MessengerService.class);
        Intent bind = new Intent().setComponent(component);
        // Registers the binder of a created MessengerService for this component, so that the
        // bindService call below connects to it.
        shadowOf(app).setComponentNameAndServiceForBindService(component,
                Robolectric.buildService(MessengerService.class, bind).create().get().onBind(bind));

        // a library client in another app binds to the exported service through its context
        ServiceInfo exported = app.getPackageManager().resolveService(bind, 0).serviceInfo;
        // The manifest must export the service for a client in another app to bind to it.
        assertTrue(exported.exported);
        // A one-element array lets the anonymous connection hand the Messenger back, since a
        // captured local must be effectively final.
        Messenger[] bound = new Messenger[1];
        app.bindService(bind, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                bound[0] = new Messenger(binder);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        // Binding completes through the connection callback, so the test waits up to 5000 ms for
        // it before using the messenger.
        assertTrue(AppRunner.runUntil(5000, () -> bound[0] != null));
        Messenger service = bound[0];
        // The handler runs on the main looper and accepts only what=3 replies.
        Messenger client = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                assertEquals(3, msg.what);
                replies.add(msg.getData());
            }
        });

        // Message what=1 registers the client. replyTo tells the service where its replies go, and
        // the bundle names the calling package and library version.
        Message register = Message.obtain(null, 1);
        register.replyTo = client;
        register.getData().putString("AppPackageName", "com.example.reader");
        register.getData().putString("LibraryVersion", "1.0");
        service.send(register);
        service.send(ask(client, "news"));
        // The reply follows a fetch of the section from the server, hence the longer 20 000 ms
        // limit.
        assertTrue(AppRunner.runUntil(20000, () -> replies.size() == 1));
        // The response key joins category, country and content type with underscores: news, US and
        // TEXT give news_US_TEXT.
        assertEquals("news_US_TEXT", replies.get(0).getString("responseKey"));
        // The reply's errorMessage becomes the assertion text, so a failed request shows the
        // service's reason.
        assertTrue(replies.get(0).getString("errorMessage"), replies.get(0).getBoolean("result"));
        Section section = FlipboardManager.instance.getUser().findSection("topic/science");
        assertTrue(section.getItemsLoaded().size() > 0);

        // "weather" has no entry in the category mapping, so the service answers without fetching
        // anything.
        service.send(ask(client, "weather"));
        assertTrue(AppRunner.runUntil(20000, () -> replies.size() == 2));
        assertFalse(replies.get(1).getBoolean("result"));
        assertEquals(ErrorCode.INVALID_ARGUMENTS.toString(), replies.get(1).getString("errorMessage"));
    }

    /**
     * Every request uses the same content type, language, country and token, and only the category
     * varies, so the response key above changes with the category alone.
     */
    static Message ask(Messenger client, String category) {
        Message msg = Message.obtain(null, 3);
        msg.replyTo = client;
        msg.getData().putString("contentType", "TEXT");
        msg.getData().putString("language", "en");
        msg.getData().putString("country", "US");
        msg.getData().putString("categoryId", category);
        msg.getData().putString("token", "token-1");
        return msg;
    }
}
