/*
 * Opens the travel section on a tablet, finds one magazine tile, opens its detail and drives that
 * detail's social bar. A first tap on the reply box, while not signed in, leads through a dialog
 * to the login screen; once login finishes, a reply and a like are each checked twice: on the
 * server's commentary endpoint and in the bar's shown text. The tap, press, dialogText and texts
 * helpers come from ItemMenuTest.
 */
package flipboard.gui;

import static flipboard.activities.ItemMenuTest.dialogText;
import static flipboard.activities.ItemMenuTest.press;
import static flipboard.activities.ItemMenuTest.tap;
import static flipboard.activities.ItemMenuTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import flipboard.app.AppRunner;
import flipboard.app.R;
import flipboard.app.ServerApplication;
import flipboard.gui.actionbar.FLActionBar;
import flipboard.gui.flip.FlipContainer;
import flipboard.gui.item.PostItemTablet;
import flipboard.service.FlipboardManager;

/**
 * The social bar of a magazine's detail on a tablet (an extra-large screen), for a reader not
 * signed in to the magazine's service: a tap opens its reply box, which asks to sign in; signed in,
 * a reply sent from it reaches the server and its commentary list, and its like button likes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServerApplication.class, qualifiers = "xlarge-land")
public class SocialBarTest {

    @Test
    public void signInFromTheReplyBoxThenReplyAndLike() throws Exception {
        Activity travel = AppRunner.openSection(AppRunner.launchToContents(), "topic/travel");
        FlipContainer pages = Screens.find(travel.getWindow().getDecorView(), FlipContainer.class).get(0);
        assertTrue(AppRunner.runUntil(20000, () -> pages.getPageTotal() > 2));
        PostItemTablet tile = null;
        // Looks at the shown tiles and swipes forward up to six times; if the tile is never found,
        // tile stays null and the tap below fails.
        for (int turn = 0; tile == null && turn < 6; turn++) {
            for (PostItemTablet shown : Screens.find(pages, PostItemTablet.class)) {
                if (shown.isShown() && shown.getItem().id.equals("travel-magazine-1")) {
                    tile = shown;
                }
            }
            if (tile == null) {
                AppRunner.swipe(pages, true);
            }
        }
        Activity detail = AppRunner.tap(tile);
        AppRunner.run(1000);
        // When several bars exist, the last shown one in drawing order wins.
        SocialBarTablet bar = null;
        for (SocialBarTablet shown : Screens.find(detail.getWindow().getDecorView(), SocialBarTablet.class)) {
            bar = shown.isShown() ? shown : bar;
        }
        assertTrue(texts(bar, true).startsWith("Tomas Reed\n"));

        EditText reply = (EditText) bar.findViewById(R.id.reply_text);
        tap(bar);
        assertEquals("Reply as Chirper", String.valueOf(reply.getHint()));
        tap(reply);
        assertEquals("Log in to Chirper to reply.", dialogText());
        // The dialog's positive button starts the login screen, whose intent is taken from
        // nextStarted and started by hand.
        press(DialogInterface.BUTTON_POSITIVE);
        Activity login = AppRunner.start(AppRunner.nextStarted());
        ((TextView) login.findViewById(R.id.username)).setText("sam");
        ((TextView) login.findViewById(R.id.password)).setText("secret99");
        tap(login.findViewById(R.id.login_button));
        // The login screen finishing is taken as the sign-in having gone through.
        assertTrue(AppRunner.runUntil(10000, login::isFinishing));

        // The commentary query is keyed by the signed-in user's uid and the item id in oid, and
        // serves the reply and like checks.
        String counts = "/v1/social/commentary/" + FlipboardManager.instance.getUser().uid + "?oid=travel-magazine-1";
        tap(reply);
        // Now that the reader is signed in, the field must accept focus before text is set.
        assertTrue("the field takes text", reply.requestFocus());
        reply.setText("Lovely harbours");
        tap(bar.findViewById(R.id.send_button));
        assertTrue(AppRunner.runUntil(5000, () -> AppRunner.server(counts).contains("\"text\":\"Lovely harbours\"")));
        // bar is reassigned in the loop above and so cannot be captured by the lambdas; this copy
        // can.
        SocialBarTablet shown = bar;
        assertTrue(AppRunner.runUntil(5000, () -> texts(shown, true).contains("1 comment\nsam\nLovely harbours\n")));

        FLActionBar actions = (FLActionBar) bar.findViewById(R.id.action_bar);
        // The action view with id 1 is tapped; the checks that follow expect likeCount 1 on the
        // server and "1 like" in the bar.
        tap(actions.findViewById(1));
        assertTrue(AppRunner.runUntil(5000, () -> AppRunner.server(counts).contains("\"likeCount\":1")));
        assertTrue(AppRunner.runUntil(5000, () -> texts(shown, true).contains("1 like\n")));
    }
}
