/*
 * Follows sign-up and sign-in flows under Robolectric against the test server application. It
 * seeds accounts through AppRunner.server, acts by taps, and checks both the views and the
 * server's account records. Screens started for a result are followed until they finish, and their
 * results are delivered to the starting screen with receiveResult. The web sign-in replays what a
 * browser does: show hands a URL to the page's WebViewClient, and submit posts the page's form
 * over HTTP and returns the page it lands on, so the two alternate on a {url, html} pair. type
 * focuses a field, sets its text and moves focus on, so the checks a field runs when it loses
 * focus can fire.
 */
package flipboard.activities;

import static flipboard.gui.ContentDrawerTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import flipboard.app.AppRunner;
import flipboard.app.R;
import flipboard.app.ServerApplication;
import flipboard.gui.ContentDrawerTest;
import flipboard.gui.Screens;
import flipboard.gui.TextTarget;
import flipboard.gui.toc.TocTilesTest;
import flipboard.service.FlipboardManager;

/**
 * Accounts as a user reaches them from the launcher: signing up from the content drawer, signing
 * in from first run, signing in to a service through its web page, which opens its section, and the
 * device's push registration and the contents' sections and account button once signed in from the drawer. (Signing in
 * natively to an outside service: SocialBarTest, ItemMenuTest.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServerApplication.class)
public class SignInScreensTest {

    @Test
    public void createAccountRefusesATakenNameAndAShortPasswordUntilMended() throws Exception {
        // The seeded name "takenname" is the one typed below, so the name check fails.
        AppRunner.server("/v1/flipboard/create/0?username=takenname&password=secret99"); // another device's account
        Activity drawer = drawerAccountPage();
        CreateAccountActivity screen = (CreateAccountActivity) AppRunner.tap(AppRunner.withText(
                drawer.getWindow().getDecorView(), drawer.getString(R.string.signup_title)));

        // the avatar: the camera app ends without handing a picture back, which changes nothing;
        // then a picture chosen in the device's gallery app is uploaded
        AppRunner.addCamera();
        // The avatar tap opens a dialog of picture sources; item 0 is used with the camera and
        // item 1 with the gallery.
        screen.findViewById(R.id.avatar_preview).performClick();
        AppRunner.run(200);
        ListView sources = ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView();
        sources.performItemClick(sources.getAdapter().getView(0, null, sources), 0, 0);
        // An OK result with no data uploads nothing; the screen stays open and avatarUrls[0] stays
        // null.
        shadowOf(screen).receiveResult(AppRunner.nextStarted(), Activity.RESULT_OK, null);
        AppRunner.run(500);
        assertFalse(screen.isFinishing());
        assertNull(screen.avatarUrls[0]);
        File picture = AppRunner.addGallery();
        screen.findViewById(R.id.avatar_preview).performClick();
        AppRunner.run(200);
        sources = ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView();
        sources.performItemClick(sources.getAdapter().getView(1, null, sources), 1, 1);
        // The result's data points at the file from addGallery, and its upload fills
        // avatarUrls[0], which is polled for.
        shadowOf(screen).receiveResult(AppRunner.nextStarted(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertTrue(AppRunner.runUntil(10000, () -> screen.avatarUrls[0] != null));

        // Each call moves focus to the next field; the last one returns to the full name, so the
        // password field loses focus too.
        type(screen, R.id.full_name_field, "New Reader", R.id.username_field);
        type(screen, R.id.username_field, "takenname", R.id.email_field);
        type(screen, R.id.email_field, "new.reader@example.com", R.id.password_field);
        type(screen, R.id.password_field, "abc", R.id.full_name_field);
        View name = screen.findViewById(R.id.username_container);
        View password = screen.findViewById(R.id.password_container);
        // The name check runs asynchronously, so the test waits for the status icon to show and
        // then expects the progress indicator gone.
        assertTrue(AppRunner.runUntil(5000, () -> name.findViewById(R.id.status_valid).isShown()));
        assertEquals(R.drawable.ad, shadowOf(((ImageView) name.findViewById(R.id.status_valid)).getDrawable()).getCreatedFromResId());
        assertFalse(name.findViewById(R.id.status_progress).isShown());
        // The short password "abc" shows an invalid message, and the sign-up button stays disabled
        // while either field fails.
        assertEquals(screen.getString(flipboard.app.StringIds.aV), ((TextTarget) password.findViewById(R.id.status_invalid)).getText().toString());
        assertFalse(screen.signupButton.isEnabled());

        // A valid password clears its message, but the button stays disabled while the name is
        // still taken.
        type(screen, R.id.password_field, "secret99", R.id.full_name_field);
        assertFalse(password.findViewById(R.id.status_invalid).isShown());
        assertFalse(screen.signupButton.isEnabled());
        // Focus moves from the name to the password field, which triggers the name check; the
        // button is enabled once it passes.
        type(screen, R.id.username_field, "newreader", R.id.password_field);
        assertTrue(AppRunner.runUntil(5000, () -> screen.signupButton.isEnabled()));
        assertEquals(R.drawable.bi, shadowOf(((ImageView) name.findViewById(R.id.status_valid)).getDrawable()).getCreatedFromResId());
        screen.signupButton.performClick();

        assertTrue(AppRunner.runUntil(10000, screen::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The drawer is given the result by hand and finishes in response.
        shadowOf(drawer).receiveResult(screen.getIntent(), Activity.RESULT_OK, null);
        assertTrue(drawer.isFinishing());
        String account = AppRunner.server("/v1/flipboard/userInfo/" + FlipboardManager.instance.getUser().uid);
        // The server's record must hold the new screen name and the uploaded avatar URL, which
        // lies under the test server's /uploads/.
        assertTrue(account, account.contains("\"screenName\":\"newreader\""));
        assertTrue(account, account.contains("\"image\":\"" + screen.avatarUrls[0] + "\""));
        assertTrue(screen.avatarUrls[0].startsWith(ServerApplication.server.getBaseUrl() + "/uploads/"));
    }

    @Test
    public void signInFromFirstRunOpensTheContentsNowAndAtTheNextLaunch() throws Exception {
        // The reply is kept so the test can later check that sign-in reuses this account's id.
        String created = AppRunner.server("/v1/flipboard/create/0?username=oldreader&password=secret99");
        Activity firstRun = AppRunner.follow(AppRunner.launcher(), FirstRunActivity.class, 4);
        LoginActivity login = (LoginActivity) AppRunner.tap(AppRunner.withText(
                firstRun.getWindow().getDecorView(), firstRun.getString(R.string.loginButton)));
        ((TextView) login.findViewById(R.id.username)).setText("oldreader");
        ((TextView) login.findViewById(R.id.password)).setText("secret98");
        login.findViewById(R.id.login_button).performClick();
        assertTrue(AppRunner.runUntil(10000, () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()));
        assertFalse(login.isFinishing());
        // The error alert is dismissed with its positive button before the retry with the right
        // password.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((TextView) login.findViewById(R.id.password)).setText("secret99");
        login.findViewById(R.id.login_button).performClick();

        assertTrue(AppRunner.runUntil(10000, login::isFinishing));
        // The first-run screen finishes on RESULT_SIGNED_IN and starts the contents.
        assertEquals(LoginActivity.RESULT_SIGNED_IN, shadowOf(login).getResultCode());
        shadowOf(firstRun).receiveResult(login.getIntent(), LoginActivity.RESULT_SIGNED_IN, null);
        assertTrue(firstRun.isFinishing());
        Activity toc = AppRunner.follow(AppRunner.nextStarted(), TOCActivity.class, 2);
        assertTrue(String.valueOf(toc), toc instanceof TOCActivity);
        String uid = FlipboardManager.instance.getUser().uid;
        assertTrue(created, created.contains("\"id\":" + uid + ","));
        assertEquals("oldreader", FlipboardManager.instance.getUser().findAccount("flipboard").getScreenName());

        // A new launch reaches the contents under the same uid, so the sign-in was kept.
        Activity next = AppRunner.follow(AppRunner.launcher(), TOCActivity.class, 4);
        assertTrue(String.valueOf(next), next instanceof TOCActivity);
        assertEquals(uid, FlipboardManager.instance.getUser().uid);
    }

    @Test
    public void webSignInToAServiceLinksItsAccountAndOpensItsSection() throws Exception {
        Activity drawer = ContentDrawerTest.openDrawer(AppRunner.launchToContents());
        // The "Accounts" row opens the service list; the service row's tap yields the intent that
        // is then started.
        tapRow(drawer, "Accounts");
        ServiceLoginActivity login = (ServiceLoginActivity) AppRunner.start(tapRow(drawer, "Pin Reader"));
        WebView web = Screens.find(login.getWindow().getDecorView(), WebView.class).get(0);
        // The page pair is the URL the web view loaded and the HTML fetched from the server at
        // that URL's path, with the base URL cut off.
        String[] page = {shadowOf(web).getLastLoadedUrl(), AppRunner.server(shadowOf(web).getLastLoadedUrl()
                .substring(ServerApplication.server.getBaseUrl().length()))};
        show(web, page[0]);

        // With an empty password the sign-in page comes back and the login screen stays open.
        page = submit(page, "username=pinfan&password=");
        show(web, page[0]);
        AppRunner.run(500);
        assertFalse(login.isFinishing());
        // With the right password the form leads to a URL that the client takes over, which
        // finishes the login screen.
        page = submit(page, "username=pinfan&password=pins123");
        show(web, page[0]);

        assertTrue(AppRunner.runUntil(10000, login::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("pinfan", FlipboardManager.instance.getUser().findAccount("pinreader").getScreenName());
        assertTrue(AppRunner.server("/v1/flipboard/userInfo/" + FlipboardManager.instance.getUser().uid).contains("\"userId\":\"pinfan\""));
        // After linking the account, the app starts a section screen whose sid is the service.
        Intent section = AppRunner.nextStarted();
        assertEquals(SectionActivity.class.getName(), section.getComponent().getClassName());
        assertEquals("pinreader", section.getStringExtra("sid"));
        // the section shows the service's items
        Activity pins = AppRunner.start(section);
        assertTrue(AppRunner.runUntil(10000, () -> ContentDrawerTest.shownText(pins, "Three slow towns to read about") != null));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text is measured with the font's real height
    public void aSignedInDeviceIsRegisteredForPushOnTheServer() throws Exception {
        // Creates the account, then stores a section list holding Design at revision 0 for it. The
        // id is cut from the create reply by replaceAll, which keeps only the digits after "id":.
        String created = AppRunner.server("/v1/flipboard/create/0?username=pushreader&password=secret99&realName=Alexandra%20Montgomery-Whitfield%20of%20Lower%20Saxony");
        // the account keeps Design, as the reader's other device put it on the server
        AppRunner.server("/v1/social/putState/" + created.replaceAll("(?s).*\"id\":(\\d+).*", "$1") + "?revision=0&data="
                + URLEncoder.encode("{\"sectionList\":{\"sections\":[{\"remoteId\":\"topic/design\",\"title\":\"Design\"}]}}", "UTF-8"));
        Activity toc = AppRunner.launchToContents();
        // The contents' account button opens the drawer.
        Activity drawer = AppRunner.tap(toc.findViewById(R.id.toc_account_button));
        LoginActivity login = (LoginActivity) AppRunner.tap(AppRunner.withText(
                drawer.getWindow().getDecorView(), drawer.getString(R.string.loginButton)));
        ((TextView) login.findViewById(R.id.username)).setText("pushreader");
        ((TextView) login.findViewById(R.id.password)).setText("secret99");
        login.findViewById(R.id.login_button).performClick();
        assertTrue(AppRunner.runUntil(10000, login::isFinishing));

        String uid = FlipboardManager.instance.getUser().uid;
        // Waits until the server's registrations for this uid include the device's registration id
        // in quotes.
        assertTrue(AppRunner.runUntil(10000, () -> ServerApplication.server.getRegistrations(uid).contains(
                "\"" + GCMRegistrar.getRegistrationId(RuntimeEnvironment.getApplication()) + "\"")));
        assertTrue(GCMRegistrar.isRegisteredOnServer(RuntimeEnvironment.getApplication()));

        // the contents show the account's sections in place of the ones before
        assertTrue(AppRunner.runUntil(10000, () -> TocTilesTest.shownTiles(toc).equals(TocTilesTest.sectionsOf(FlipboardManager.instance.getUser()))));
        // The seeded section appears among the tiles as the string "topic/design: Design", at
        // index 1.
        assertEquals("topic/design: Design", TocTilesTest.shownTiles(toc).get(1));
        // the drawer closes: the contents' account button names the account, and each of the footer's controls keeps a size a finger can tap
        drawer.finish();
        // The drawer is closed and the contents are resumed by hand, so the contents refresh the
        // account shown.
        AppRunner.close(drawer);
        new Instrumentation().callActivityOnResume(toc);
        AppRunner.run(300);
        // The account's long real name is shown in full.
        assertEquals("Alexandra Montgomery-Whitfield of Lower Saxony", ((TextTarget) toc.findViewById(R.id.account_name)).getText().toString());
        // Each footer control must be shown and at least 40 by 40; the NATIVE graphics mode gives
        // the text real measured sizes.
        for (int control : new int[] {R.id.toc_account_button, R.id.toc_refresh_button, R.id.toc_ribbon_button, R.id.toc_settings}) {
            View shown = toc.findViewById(control);
            assertTrue(shown.getWidth() + "x" + shown.getHeight(), shown.isShown() && shown.getWidth() >= 40 && shown.getHeight() >= 40);
        }
    }

    /** The content drawer opened from the table of contents on the reader's own account page. */
    static Activity drawerAccountPage() throws Exception {
        return AppRunner.tap(AppRunner.launchToContents().findViewById(R.id.toc_account_button));
    }

    /** Types into a field, then moves on to the next one. */
    static void type(Activity activity, int id, String text, int next) {
        // Focus is requested before the text is set and then moved to the next field, so this
        // field loses focus; the 200 ms run lets its checks start.
        activity.findViewById(id).requestFocus();
        ((TextView) activity.findViewById(id)).setText(text);
        activity.findViewById(next).requestFocus();
        AppRunner.run(200);
    }

    /** What a web view does with a page the browser has loaded: the app's client sees it start and finish. */
    static void show(WebView view, String url) {
        WebViewClient client = shadowOf(view).getWebViewClient();
        // If the client takes over the URL, the app handles it and no page events run; otherwise
        // the URL joins the history and the start and finish callbacks fire.
        if (!client.shouldOverrideUrlLoading(view, url)) {
            shadowOf(view).pushEntryToHistory(url);
            client.onPageStarted(view, url, null);
            client.onPageFinished(view, url);
        }
    }

    /** Posts the form of the page {url, html} as a browser does, following the redirect; returns the page it ends on. */
    static String[] submit(String[] page, String form) throws java.io.IOException {
        // Finds the form's action with a regex that expects method before action, and fails with
        // the page's HTML if there is none.
        Matcher action = Pattern.compile("<form method=\"post\" action=\"([^\"]+)\"").matcher(page[1]);
        assertTrue(page[1], action.find());
        // The action is resolved against the page URL after unescaping "&amp;". For example,
        // "/login?a=1&amp;b=2" becomes "/login?a=1&b=2" on the page's host.
        HttpURLConnection post = (HttpURLConnection) new URL(new URL(page[0]), action.group(1).replace("&amp;", "&")).openConnection();
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        post.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        // Reading the response follows any redirect, so getURL then gives the final page's URL.
        String html = new String(post.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        return new String[]{post.getURL().toString(), html};
    }

}
