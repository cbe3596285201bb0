package flipboard.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import flipboard.app.AppRunner;
import flipboard.app.R;
import flipboard.app.ServerApplication;
import flipboard.service.FlipboardManager;
import flipboard.service.LoginResult;

/** Writing a post from the compose screen, as the TOC and section menus open it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServerApplication.class)
public class ComposeScreenTest {

    /** Makes an account on the server and signs the app in to it; returns the user's uid. */
    static String signIn(String username) throws Exception {
        SignInScreensTest.serverRequest("/v1/flipboard/create/0?username=" + username + "&password=secret99");
        // the device's own user is set up first (its uid from the first feed fetch)
        assertTrue(AppRunner.runUntil(20000, () -> FlipboardManager.instance.getUser().hasUid()));
        AtomicReference<Object> result = new AtomicReference<>();
        FlipboardManager.instance.login(username, "secret99", true, (sender, event, data) -> result.set(event));
        assertTrue("login: " + result.get(), AppRunner.runUntil(10000, () -> result.get() != null
                && FlipboardManager.instance.getUser().isLoggedIn()));
        assertEquals(LoginResult.SUCCEEDED, result.get());
        return FlipboardManager.instance.getUser().uid;
    }

    @Test
    public void sendPostsToTheUsersFeed() throws Exception {
        String uid = signIn("composer");
        ComposeActivity screen = SignInScreensTest.open(ComposeActivity.class, new Intent());
        AppRunner.run(200);
        assertNotNull(screen.getFLActionBar());
        TextView text = (TextView) screen.findViewById(R.id.compose_text);
        text.setText("Hello from the compose screen");
        screen.findViewById(R.id.send_button).performClick();

        assertTrue(AppRunner.runUntil(10000, screen::isFinishing));
        String feed = SignInScreensTest.serverRequest("/v1/users/updateFeed/" + uid + "?sections=user/" + uid);
        assertTrue(feed, feed.contains("Hello from the compose screen"));
    }
}
