/*
 * Drives the compose screen through ItemMenuTest's tap helpers and AppRunner, against the
 * in-process server of ServerApplication. Screens started by intent are started by hand with
 * AppRunner.start, and their results are handed back with Robolectric's receiveResult. Outcomes
 * are read back from the server's feed and upload URLs.
 */
package flipboard.activities;

import static flipboard.activities.ItemMenuTest.action;
import static flipboard.activities.ItemMenuTest.dialogText;
import static flipboard.activities.ItemMenuTest.press;
import static flipboard.activities.ItemMenuTest.tap;
import static flipboard.activities.ItemMenuTest.tapRow;
import static flipboard.activities.ItemMenuTest.texts;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import flipboard.app.AppRunner;
import flipboard.app.R;
import flipboard.app.ServerApplication;
import flipboard.gui.Screens;
import flipboard.service.FlipboardManager;

/**
 * Sharing a Chirper note with a comment from its detail: the reader picks the account's lists on
 * the choose-account screen, writes a long message whose long link is shortened, attaches a
 * picture, and sends; the server holds the post, its lists and the picture. A second message left
 * unsent asks before it is discarded.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServerApplication.class)
public class ComposeScreenTest {
    /**
     * Long enough to push the message over the limit, so the first send shortens it; the test
     * later checks that this link is gone from the text.
     */
    static final String LINK = "http://example.com/a/long/path/to/an/article/about/the/night/trains?from=coast";

    @Test
    public void shareWithACommentToListsWithAShortLinkAndAPicture() throws Exception {
        // Signs in as cole, which opens the Chirper section, then opens the note's detail from it;
        // the uid is read only after sign-in.
        FeedActivity note = ItemMenuTest.openItem(ItemMenuTest.signInToChirper(AppRunner.launchToContents(), "cole"), "chirper-status-1");
        String uid = FlipboardManager.instance.getUser().uid;
        ComposeActivity compose = openCompose(note);
        View root = compose.getWindow().getDecorView();
        assertTrue(texts(root, true), texts(root, true).contains("\ncole (Chirper): Friends\n"));

        // the account's lists: Neighbours added to the default one
        tap(root.findViewWithTag("account"));
        Intent choose = AppRunner.nextStarted();
        // Nothing runs the started intent by itself, so the test starts the choose-account screen;
        // its first list picks the account, and the last list found is the page of that account's
        // lists.
        Activity accounts = AppRunner.start(choose);
        tapRow(Screens.find(accounts.getWindow().getDecorView(), ListView.class).get(0), "cole (Chirper)");
        List<ListView> pages = Screens.find(accounts.getWindow().getDecorView(), ListView.class);
        tapRow(pages.get(pages.size() - 1), "Neighbours");
        // One back press leaves the lists page and the second leaves the screen, which must then
        // be finishing so its result can be read.
        accounts.onBackPressed();
        accounts.onBackPressed();
        assertTrue(accounts.isFinishing());
        // The result goes back to compose by hand; the account line must then name both lists.
        shadowOf(compose).receiveResult(choose, shadowOf(accounts).getResultCode(), shadowOf(accounts).getResultIntent());
        assertTrue(texts(root, true), texts(root, true).contains("\ncole (Chirper): Friends, Neighbours\n"));

        // a message over the limit: its long link is shortened first
        TextView text = (TextView) compose.findViewById(R.id.compose_text);
        text.setText("Worth a read, on the night trains along the coast and the small harbours they stop at: " + LINK);
        tap(compose.findViewById(R.id.send_button));
        // The first send only replaces the link; the test waits up to five seconds for that, then
        // expects a /s/ link on the server's base URL.
        assertTrue(AppRunner.runUntil(5000, () -> !text.getText().toString().contains(LINK)));
        Matcher shortLink = Pattern.compile(Pattern.quote(ServerApplication.server.getBaseUrl()) + "/s/\\w+").matcher(text.getText());
        assertTrue(text.getText().toString(), shortLink.find());

        // a picture from the device's gallery
        File picture = AppRunner.addGallery();
        tap(AppRunner.withText(root, "+"));
        Intent pick = AppRunner.nextStarted();
        // The picker's result carries the gallery file's URI; a /u/ URL on the screen shows that
        // the upload has finished.
        shadowOf(compose).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertTrue(AppRunner.runUntil(5000, () -> texts(root, true).contains(ServerApplication.server.getBaseUrl() + "/u/")));

        tap(compose.findViewById(R.id.send_button));
        // The second send posts; the test waits up to ten seconds for compose to finish.
        assertTrue(AppRunner.runUntil(10000, compose::isFinishing));
        String posts = AppRunner.server("/v1/users/updateFeed/" + uid + "?sections=user/" + uid);
        assertTrue(posts, posts.contains("\"text\":\"" + text.getText() + "\""));
        // The post must name the note and exactly these two list ids, in this order.
        assertTrue(posts, posts.contains("\"sharedItemId\":\"chirper-status-1\",\"targets\":[\"chirper-list-1\",\"chirper-list-2\"]"));
        Matcher upload = Pattern.compile("\"sourceURL\":\"([^\"]+/u/\\w+)\"").matcher(posts);
        assertTrue(posts, upload.find());
        // The uploaded picture is fetched from its sourceURL and must match the gallery file byte
        // for byte.
        try (InputStream in = new URL(upload.group(1)).openStream()) {
            assertArrayEquals(Files.readAllBytes(picture.toPath()), in.readAllBytes());
        }

        // a message left unsent asks first
        ComposeActivity unsent = openCompose(note);
        ((TextView) unsent.findViewById(R.id.compose_text)).setText("Half a thought");
        unsent.onBackPressed();
        AppRunner.run(300);
        assertEquals("Discard this message?", dialogText());
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(unsent.isFinishing());
        assertFalse(AppRunner.server("/v1/users/updateFeed/" + uid + "?sections=user/" + uid).contains("Half a thought"));
    }

    /** Share on the note's detail, then the service's share with a comment. */
    static ComposeActivity openCompose(FeedActivity note) throws Exception {
        tap(action(note, 0));
        AlertDialog choices = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 1 of the share dialog must be the share with a comment, checked before it is
        // clicked.
        assertEquals("Rechirp with a comment", String.valueOf(choices.getListView().getAdapter().getItem(1)));
        shadowOf(choices).clickOnItem(1);
        ComposeActivity screen = (ComposeActivity) AppRunner.start(AppRunner.nextStarted());
        // Gives the new compose screen a second to load its account line before the caller reads
        // it.
        AppRunner.run(1000);
        return screen;
    }
}
