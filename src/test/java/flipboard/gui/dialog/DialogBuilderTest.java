/*
 * Drives one Travel note through the ItemMenuTest helpers: its like action is tapped twice,
 * answered first with Cancel and then with Log in. The like count is checked by reading the
 * server's commentary endpoint as raw text and matching a JSON substring. The test starts the
 * sign-in screen itself from the captured intent, so its result is handed back to the note by
 * hand.
 */
package flipboard.gui.dialog;

import static flipboard.activities.ItemMenuTest.action;
import static flipboard.activities.ItemMenuTest.dialogText;
import static flipboard.activities.ItemMenuTest.press;
import static flipboard.activities.ItemMenuTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Checkable;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import flipboard.activities.FeedActivity;
import flipboard.activities.ItemMenuTest;
import flipboard.activities.ServiceLoginActivity;
import flipboard.app.AppRunner;
import flipboard.app.R;
import flipboard.app.ServerApplication;
import flipboard.service.FlipboardManager;

/**
 * The sign-in prompt as a dialog shows it: a reader not signed in to Chirper likes a Chirper note
 * in Travel; the dialog names the service and offers Log in and Cancel. Cancel leaves the note as
 * it was; Log in opens the service's sign-in, after which the like is made.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServerApplication.class)
public class DialogBuilderTest {

    @Test
    public void likingWithoutTheServiceAsksToSignInThenLikes() throws Exception {
        FeedActivity note = ItemMenuTest.openItem(AppRunner.openSection(AppRunner.launchToContents(), "topic/travel"), "travel-status-1");
        String counts = "/v1/social/commentary/" + FlipboardManager.instance.getUser().uid + "?oid=travel-status-1";
        // Index 1 is taken as the like action, and it is cast to Checkable below, so the view
        // there must implement that interface.
        View like = action(note, 1);
        tap(like);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Log in to Chirper to favorite this item.", dialogText());
        assertEquals(note.getString(R.string.action_login), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals(note.getString(R.string.action_cancel), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        press(DialogInterface.BUTTON_NEGATIVE);
        // Cancel must leave both the button unchecked and the server count, keyed by the user's
        // uid and the item id, at zero.
        assertFalse(((Checkable) like).isChecked());
        assertTrue(AppRunner.server(counts).contains("\"likeCount\":0"));

        tap(like);
        press(DialogInterface.BUTTON_POSITIVE);
        // The intent that Log in fired is taken from the started-activity queue and launched
        // through AppRunner, so the sign-in screen really runs.
        Intent signIn = AppRunner.nextStarted();
        assertEquals(ServiceLoginActivity.class.getName(), signIn.getComponent().getClassName());
        Activity login = AppRunner.start(signIn);
        ((TextView) login.findViewById(R.id.username)).setText("dora");
        ((TextView) login.findViewById(R.id.password)).setText("secret99");
        tap(login.findViewById(R.id.login_button));
        assertTrue(AppRunner.runUntil(10000, login::isFinishing));
        // The login screen's result code and data reach the note's result handling here, and only
        // after this is the like expected to arrive.
        shadowOf(note).receiveResult(signIn, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        // The server count is polled before the button state, with 5 seconds allowed for each.
        assertTrue(AppRunner.runUntil(5000, () -> AppRunner.server(counts).contains("\"likeCount\":1")));
        assertTrue(AppRunner.runUntil(5000, () -> ((Checkable) like).isChecked()));
    }
}
