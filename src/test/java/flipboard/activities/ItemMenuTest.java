package flipboard.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import flipboard.app.AppRunner;
import flipboard.app.R;
import flipboard.app.ServerApplication;
import flipboard.gui.ContentDrawerTest;
import flipboard.gui.Screens;
import flipboard.gui.SectionView;
import flipboard.gui.TextTarget;
import flipboard.gui.actionbar.FLActionBar;
import flipboard.gui.item.SectionItem;
import flipboard.service.FlipboardManager;

/**
 * The menus of an item's detail, reached from the launcher: the overflow's open in browser, read
 * later (signing in to a read-later service first) on an article, and mark unread; the author options of an
 * item's social card (follow, mute in the section, mute everywhere). The helpers here are the
 * reader's taps that the other item tests share.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServerApplication.class)
public class ItemMenuTest {

    @Test
    public void overflowOpensInBrowserSavesForLaterAndMarksUnread() throws Exception {
        Activity travel = AppRunner.openSection(AppRunner.launchToContents(), "topic/travel");
        String uid = FlipboardManager.instance.getUser().uid;
        FeedActivity post = openItem(travel, "travel-article-1");

        // open in browser: the device's browser is given the item's link
        AppRunner.addBrowser();
        overflow(post, R.string.overflow_item_action);
        Intent view = AppRunner.nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(ServerApplication.server.getBaseUrl() + "/article/travel-article-1", view.getDataString());

        // read later, with no read-later service yet: the reader signs in to one, then it is saved
        overflow(post, R.string.overflow_section_action);
        press(DialogInterface.BUTTON_POSITIVE);
        Intent chooser = AppRunner.nextStarted();
        Activity services = AppRunner.start(chooser);
        tapRow(Screens.find(services.getWindow().getDecorView(), ListView.class).get(0), "Pin Reader");
        Intent signIn = AppRunner.nextStarted();
        ServiceLoginActivity login = (ServiceLoginActivity) AppRunner.start(signIn);
        WebView page = Screens.find(login.getWindow().getDecorView(), WebView.class).get(0);
        String url = shadowOf(page).getLastLoadedUrl();
        String[] shown = {url, AppRunner.server(url.substring(ServerApplication.server.getBaseUrl().length()))};
        SignInScreensTest.show(page, shown[0]);
        shown = SignInScreensTest.submit(shown, "username=pinsaver&password=pins123");
        SignInScreensTest.show(page, shown[0]);
        assertTrue(AppRunner.runUntil(10000, login::isFinishing));
        shadowOf(services).receiveResult(signIn, shadowOf(login).getResultCode(), null);
        assertTrue(services.isFinishing());
        shadowOf(post).receiveResult(chooser, shadowOf(services).getResultCode(), null);
        assertTrue(AppRunner.runUntil(5000, () -> saved(uid).contains("/article/travel-article-1\",\"service\":\"pinreader\"")));

        // another post is saved at once; read on another device, it is marked unread
        post.finish();
        FeedActivity other = openItem(travel, "travel-post-2");
        overflow(other, R.string.overflow_section_action);
        assertTrue(AppRunner.runUntil(5000, () -> saved(uid).contains("/article/travel-post-2")));
        AppRunner.server("/v1/social/read/" + uid + "?oid=travel-post-2");
        assertTrue(readOnServer(uid, "travel-post-2"));
        overflow(other, R.string.overflow_content_action);
        assertTrue(AppRunner.runUntil(5000, () -> !readOnServer(uid, "travel-post-2")));
    }

    @Test
    public void authorOptionsFollowAndMute() throws Exception {
        AppRunner.server("/v1/flipboard/create/0?username=follower&password=secret99");
        Activity toc = AppRunner.launchToContents();
        Activity drawer = AppRunner.tap(toc.findViewById(R.id.toc_account_button));
        LoginActivity account = (LoginActivity) AppRunner.tap(AppRunner.withText(drawer.getWindow().getDecorView(), drawer.getString(R.string.loginButton)));
        ((TextView) account.findViewById(R.id.username)).setText("follower");
        ((TextView) account.findViewById(R.id.password)).setText("secret99");
        tap(account.findViewById(R.id.login_button));
        assertTrue(AppRunner.runUntil(10000, account::isFinishing));
        while (AppRunner.nextStarted() != null) {
            AppRunner.run(100);
        }
        signInToChirper(toc, "fern");
        String uid = FlipboardManager.instance.getUser().uid;

        // the author of a note in the cover stories (refreshed by a swipe back on the first page),
        // from its social card
        assertTrue(AppRunner.runUntil(10000, () -> AppRunner.server("/v1/social/getState/" + uid).contains("\"remoteId\":\"chirper\"")));
        Activity cover = AppRunner.openSection(toc, "auth/flipboard/coverstories");
        SectionView pages = Screens.find(cover.getWindow().getDecorView(), SectionView.class).get(0);
        assertTrue(AppRunner.runUntil(20000, () -> pages.getPageTotal() > 1));
        AppRunner.swipe(pages, false);
        assertTrue(AppRunner.runUntil(10000, () -> texts(pages, false).contains("Short note 1 from a made-up friend.")));
        FeedActivity note = openItem(cover, "chirper-status-1");
        SocialCardActivity card = (SocialCardActivity) AppRunner.tap(action(note, 3));
        chooseAuthorOption(card, "Follow");
        assertEquals("Follow Ada Fernwood as fern on Chirper?", dialogText());
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(AppRunner.runUntil(5000, () -> ServerApplication.server.getFollowsAndSaved(uid)
                .contains("{\"service\":\"chirper\",\"serviceUserid\":\"c100\",\"username\":\"adafern\"}")));

        chooseAuthorOption(card, "Mute in Cover Stories");
        press(DialogInterface.BUTTON_POSITIVE);
        chooseAuthorOption(card, "Mute in all sections");
        assertEquals("Mute Ada Fernwood on Chirper everywhere?", dialogText());
        press(DialogInterface.BUTTON_POSITIVE);
        String muted = "\"authorUsername\":\"adafern\",\"authorDisplayName\":\"Ada Fernwood\",\"socialKey\":\"chirper\"";
        assertTrue(AppRunner.runUntil(10000, () -> {
            String state = AppRunner.server("/v1/social/getState/" + uid);
            return state.contains("{" + muted + ",\"sectionId\":\"auth/flipboard/coverstories\"}") && state.contains("{" + muted + "}");
        }));
    }

    /** Taps the author's picture on the card, Follow in its popup, then the option with the label. */
    static void chooseAuthorOption(SocialCardActivity card, String label) {
        tap(card.findViewById(R.id.item_image));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        tap(AppRunner.withText(popup.getContentView(), card.getString(R.string.follow)));
        AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
        for (int i = 0; i < options.getListView().getAdapter().getCount(); i++) {
            if (label.equals(String.valueOf(options.getListView().getAdapter().getItem(i)))) {
                shadowOf(options).clickOnItem(i);
                AppRunner.run(300);
                return;
            }
        }
        throw new AssertionError("no option " + label);
    }

    // ---- the reader's taps, shared by the item tests

    /** A tap on a view the reader sees and can use. */
    public static void tap(View view) {
        assertTrue(view + " shown", view.isShown());
        assertTrue(view + " enabled", view.isEnabled());
        view.performClick();
        AppRunner.run(300);
    }

    /** Opens the item's detail from its card in the section on show, turning pages until it shows. */
    public static FeedActivity openItem(Activity section, String itemId) throws Exception {
        SectionView pages = Screens.find(section.getWindow().getDecorView(), SectionView.class).get(0);
        assertTrue(AppRunner.runUntil(20000, () -> pages.getPageTotal() > 1));
        for (int turn = 0; turn < 8; turn++) {
            for (SectionItem card : Screens.find(pages, SectionItem.class)) {
                if (card.getItem().id.equals(itemId) && ((View) card).isShown()) {
                    Activity detail = AppRunner.tap((View) card);
                    AppRunner.run(500);
                    return (FeedActivity) detail;
                }
            }
            AppRunner.swipe(pages, true);
        }
        StringBuilder seen = new StringBuilder();
        for (SectionItem card : Screens.find(pages, SectionItem.class)) {
            seen.append(card.getItem().id).append(' ');
        }
        throw new AssertionError("no card " + itemId + " in " + seen);
    }

    /** The button of the screen's action bar for the menu item with the id. */
    public static View action(FeedActivity screen, int itemId) {
        return screen.getFLActionBar().findViewById(itemId);
    }

    /** Taps the overflow button of the screen's action bar, then the entry with the title. */
    public static void overflow(FeedActivity screen, int title) {
        FLActionBar bar = screen.getFLActionBar();
        for (ImageButton button : Screens.find(bar, ImageButton.class)) {
            if (button.getId() == View.NO_ID && button.isShown()) {
                tap(button);
            }
        }
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View entry = AppRunner.withText(popup.getContentView(), screen.getString(title));
        while (!entry.hasOnClickListeners()) {
            entry = (View) entry.getParent();
        }
        tap(entry);
    }

    /** Presses a button of the dialog on show. */
    public static void press(int which) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        tap(dialog.getButton(which));
        assertFalse(dialog.isShowing());
    }

    /** The title and message of the dialog on show. */
    public static String dialogText() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Taps the row of the list that shows the text. */
    public static void tapRow(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (texts(row, false).contains(text + "\n")) {
                list.performItemClick(row, i, i);
                AppRunner.run(300);
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** Signs in to Chirper from the content drawer of the contents; returns the Chirper section it opens. */
    public static Activity signInToChirper(Activity toc, String name) throws Exception {
        Activity drawer = ContentDrawerTest.openDrawer(toc);
        ContentDrawerTest.tapRow(drawer, "Accounts");
        Activity login = AppRunner.start(ContentDrawerTest.tapRow(drawer, "Chirper"));
        ((TextView) login.findViewById(R.id.username)).setText(name);
        ((TextView) login.findViewById(R.id.password)).setText("secret99");
        tap(login.findViewById(R.id.login_button));
        assertTrue(AppRunner.runUntil(10000, login::isFinishing));
        return AppRunner.start(AppRunner.nextStarted());
    }

    /** The texts under root, one a line (only those shown, when shownOnly). */
    public static String texts(View root, boolean shownOnly) {
        StringBuilder texts = new StringBuilder();
        for (View view : Screens.find(root, View.class)) {
            CharSequence text = view instanceof TextTarget ? ((TextTarget) view).getText()
                    : view instanceof TextView ? ((TextView) view).getText() : null;
            if (text != null && text.length() > 0 && (!shownOnly || view.isShown())) {
                texts.append(text).append('\n');
            }
        }
        return texts.toString();
    }

    static String saved(String uid) {
        return ServerApplication.server.getFollowsAndSaved(uid);
    }

    public static boolean readOnServer(String uid, String id) {
        for (String line : AppRunner.server("/v1/users/updateFeed/" + uid + "?sections=topic/travel&limit=20").split("\n")) {
            if (line.contains("\"id\":\"" + id + "\"")) {
                return line.contains("\"read\":true");
            }
        }
        return false;
    }
}
