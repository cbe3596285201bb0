/*
 * Signs in to a service with ItemMenuTest's helper, opens one of its items, and drives its like
 * and comment actions, checking each change against the server's commentary for that item and
 * against the text on the social card. Actions are picked by index with ItemMenuTest.action: 1 is
 * the like toggle and 3 opens the card.
 */
package flipboard.activities;

import static flipboard.activities.ItemMenuTest.action;
import static flipboard.activities.ItemMenuTest.tap;
import static flipboard.activities.ItemMenuTest.texts;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.Checkable;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import flipboard.app.AppRunner;
import flipboard.app.R;
import flipboard.app.ServerApplication;
import flipboard.service.FlipboardManager;

/**
 * A Chirper note liked from its detail, its social card opened by the copy-link action showing the
 * like, two comments sent from the card, and the like taken back once the note is opened again
 * (still liked): the server holds each change and the card shows it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServerApplication.class)
public class SocialCardTest {

    @Test
    public void likeCommentTwiceAndUnlike() throws Exception {
        Activity chirper = ItemMenuTest.signInToChirper(AppRunner.launchToContents(), "cara");
        FeedActivity note = ItemMenuTest.openItem(chirper, "chirper-status-1");
        // This query returns the item's like and comment counts and comments as the server holds
        // them for this user.
        String counts = "/v1/social/commentary/" + FlipboardManager.instance.getUser().uid + "?oid=chirper-status-1";
        View like = action(note, 1);
        tap(like);
        // The server count reaching 1 is checked before the toggle's checked state.
        assertTrue(AppRunner.runUntil(5000, () -> AppRunner.server(counts).contains("\"likeCount\":1")));
        assertTrue(((Checkable) like).isChecked());

        SocialCardActivity card = (SocialCardActivity) AppRunner.tap(action(note, 3));
        View root = card.getWindow().getDecorView();
        // texts gathers the card's text line by line, each line ending in a newline.
        assertTrue(AppRunner.runUntil(5000, () -> texts(root, true).contains("1 like\n")));
        EditText box = (EditText) card.findViewById(R.id.comment_input);
        View send = card.findViewById(R.id.comment_send);
        // Send is disabled while the box is empty.
        assertFalse("nothing to send", send.isEnabled());
        for (String comment : new String[]{"Lovely light at dawn", "Same bus last spring"}) {
            // Each comment is typed into a focused box, which the shadow also reports as the
            // current focus, and is then sent. The box empties once sending is done, and the next
            // comment waits for that.
            tap(box);
            box.requestFocus();
            shadowOf(card).setCurrentFocus(box);
            box.setText(comment);
            tap(send);
            assertTrue(AppRunner.runUntil(5000, () -> box.length() == 0));
        }
        // Both comments appear under their author's name, with the count at 2.
        assertTrue(AppRunner.runUntil(5000, () -> texts(root, true).contains("2 comments\n") && texts(root, true).contains("cara\nLovely light at dawn\n")
                && texts(root, true).contains("cara\nSame bus last spring\n")));
        assertTrue(AppRunner.server(counts).contains("\"commentCount\":2"));
        assertTrue(AppRunner.server(counts).contains("\"text\":\"Same bus last spring\""));
        // A box of only spaces keeps Send disabled.
        box.setText("   ");
        assertFalse("a blank comment is not sent", send.isEnabled());

        // opened again, the note shows the like, and a tap takes it back
        card.finish();
        // Both screens are finished and the item is opened again, so its state comes from a fresh
        // load.
        note.finish();
        note = ItemMenuTest.openItem(chirper, "chirper-status-1");
        like = action(note, 1);
        // The reopened item shows the like it already has.
        assertTrue(((Checkable) like).isChecked());
        tap(like);
        // Taking the like back drops the server's count to 0 and unchecks the toggle.
        assertTrue(AppRunner.runUntil(5000, () -> AppRunner.server(counts).contains("\"likeCount\":0")));
        assertFalse(((Checkable) like).isChecked());
        SocialCardActivity again = (SocialCardActivity) AppRunner.tap(action(note, 3));
        assertTrue(texts(again.getWindow().getDecorView(), true), AppRunner.runUntil(5000, () -> texts(again.getWindow().getDecorView(), true).contains("2 comments\n")));
        // The new card keeps both comments but shows no like line.
        assertFalse(texts(again.getWindow().getDecorView(), true).contains("like\n"));
    }
}
