package flipboard.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import flipboard.app.AppRunner;
import flipboard.app.R;
import flipboard.app.ServerApplication;
import flipboard.service.FlipboardManager;

/** Signing up and signing in, from the screens that do it (signing in to an outside service: SocialBarTest, ItemMenuTest). */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServerApplication.class)
public class SignInScreensTest {

    /** Opens the screen from the intent its caller starts, once the app has its config (else it goes to the config screen). */
    static <T extends Activity> T open(Class<T> type, Intent intent) {
        assertTrue(AppRunner.runUntil(20000, () -> FlipboardManager.instance.loadResource("config.json", null).isLoaded()));
        intent.setClassName(RuntimeEnvironment.getApplication(), type.getName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    @Test
    public void createAccountSignsTheUserUp() {
        // the content drawer starts it for a result (7737)
        CreateAccountActivity screen = open(CreateAccountActivity.class, new Intent());
        assertNotNull(screen.getFLActionBar());
        type(screen, R.id.username_field, "newreader");
        type(screen, R.id.email_field, "new.reader@example.com");
        type(screen, R.id.password_field, "secret99");
        type(screen, R.id.full_name_field, "New Reader");
        assertTrue(screen.findViewById(R.id.signup_button).isEnabled());
        screen.findViewById(R.id.signup_button).performClick();

        assertTrue(AppRunner.runUntil(10000, screen::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(AppRunner.runUntil(5000, () -> FlipboardManager.instance.getUser().isLoggedIn()));
        assertEquals("newreader", FlipboardManager.instance.getUser().findAccount("flipboard").getScreenName());
    }

    @Test
    public void loginSignsInWithResult57() throws Exception {
        serverRequest("/v1/flipboard/create/0?username=oldreader&password=secret99");
        // first run starts it for a result (1) and finishes on 57
        LoginActivity screen = open(LoginActivity.class, new Intent());
        type(screen, R.id.username, "oldreader");
        type(screen, R.id.password, "secret99");
        screen.findViewById(R.id.login_button).performClick();

        assertTrue(AppRunner.runUntil(10000, screen::isFinishing));
        assertEquals(LoginActivity.RESULT_SIGNED_IN, shadowOf(screen).getResultCode());
        assertTrue(AppRunner.runUntil(5000, () -> FlipboardManager.instance.getUser().isLoggedIn()));
        assertEquals("oldreader", FlipboardManager.instance.getUser().findAccount("flipboard").getScreenName());
    }

    /** A request straight to the content server stand-in, as another device would make it. */
    static String serverRequest(String path) throws java.io.IOException {
        java.net.URL url = new java.net.URL(flipboard.app.ServerApplication.server.getBaseUrl() + path);
        try (java.io.InputStream in = url.openStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    /** A form posted straight to the stand-in, as a sign-in web page posts it. */
    static String serverPost(String path, String form) throws java.io.IOException {
        java.net.HttpURLConnection post = (java.net.HttpURLConnection) new java.net.URL(
                flipboard.app.ServerApplication.server.getBaseUrl() + path).openConnection();
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        post.getOutputStream().write(form.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        try (java.io.InputStream in = post.getInputStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }
}
