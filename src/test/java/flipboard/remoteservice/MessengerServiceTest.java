package flipboard.remoteservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
 * A library client binds to the remote service, registers and asks for a category's items; the
 * category's section (looked up in externalLibraryFeeds.json) is fetched from the server and the
 * client gets a success reply. An unknown category gets INVALID_ARGUMENTS.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServerApplication.class)
public class MessengerServiceTest {
    final List<Bundle> replies = new ArrayList<>();

    @Test
    public void repliesWithTheItemsOfACategory() throws RemoteException {
        AppRunner.runUntil(20000, () -> FlipboardManager.instance.getUser().hasUid());
        Intent bind = new Intent(RuntimeEnvironment.getApplication(), MessengerService.class);
        Messenger service = new Messenger(Robolectric.buildService(MessengerService.class, bind).create().get().onBind(bind));
        Messenger client = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                assertEquals(3, msg.what);
                replies.add(msg.getData());
            }
        });

        Message register = Message.obtain(null, 1);
        register.replyTo = client;
        register.getData().putString("AppPackageName", "com.example.reader");
        register.getData().putString("LibraryVersion", "1.0");
        service.send(register);
        service.send(ask(client, "news"));
        assertTrue(AppRunner.runUntil(20000, () -> replies.size() == 1));
        assertEquals("news_US_TEXT", replies.get(0).getString("responseKey"));
        assertTrue(replies.get(0).getString("errorMessage"), replies.get(0).getBoolean("result"));
        Section section = FlipboardManager.instance.getUser().findSection("topic/science");
        assertTrue(section.getItemsLoaded().size() > 0);

        service.send(ask(client, "weather"));
        assertTrue(AppRunner.runUntil(20000, () -> replies.size() == 2));
        assertFalse(replies.get(1).getBoolean("result"));
        assertEquals(ErrorCode.INVALID_ARGUMENTS.toString(), replies.get(1).getString("errorMessage"));
    }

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
