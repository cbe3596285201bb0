package flipboard.gui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import flipboard.activities.FlipboardActivity;
import flipboard.app.AppRunner;
import flipboard.app.ServerApplication;
import flipboard.app.StringIds;
import flipboard.gui.Screens;
import flipboard.service.Section;

/**
 * Dialogs as the screens show them under a tag: the texts and buttons given show, and a click on
 * a button reaches the dialog's listener and closes the dialog.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServerApplication.class)
public class DialogBuilderTest {
    final List<String> heard = new ArrayList<>();

    DialogListener listener() {
        return new DialogListener() {
            @Override
            public void onPositiveClick(DialogFragment dialog) {
                heard.add("positive");
            }

            @Override
            public void onNegativeButton(DialogFragment dialog) {
                heard.add("negative");
            }
        };
    }

    @Test
    public void buttonsShowAndReachTheListener() throws Exception {
        Section section = Screens.fetchedSection("topic/science", "Science", "topic");
        FlipboardActivity screen = (FlipboardActivity) AppRunner.start(section.createIntent(RuntimeEnvironment.getApplication(), null));

        DialogBuilder builder = new DialogBuilder();
        builder.setTitle(StringIds.login_to_reply_title);
        builder.setMessage("Sign in to reply to Piet Vale");
        builder.setPositiveButton(StringIds.login_to_reply_button);
        builder.setNegativeButton(StringIds.cancel);
        builder.setListener(listener());
        builder.show(screen.getSupportFragmentManager(), "login");
        AppRunner.run(200);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Sign in to reply to Piet Vale", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        Button positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(screen.getString(StringIds.login_to_reply_button), positive.getText().toString());
        assertEquals(screen.getString(StringIds.cancel), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        positive.performClick();
        AppRunner.run(200);
        assertEquals(List.of("positive"), heard);
        assertFalse(dialog.isShowing());
        assertTrue(screen.getSupportFragmentManager().findFragmentByTag("login") == null);

        // a progress dialog given a cancel button shows it, and its click reaches the listener
        ProgressDialog progress = new ProgressDialog();
        progress.setMessage(flipboard.app.R.string.refreshing);
        progress.setNegativeButton(StringIds.cancel);
        progress.setListener(listener());
        progress.show(screen.getSupportFragmentManager(), "progress");
        AppRunner.run(200);
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        Button cancel = ((AlertDialog) shown).getButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(screen.getString(StringIds.cancel), cancel.getText().toString());
        cancel.performClick();
        AppRunner.run(200);
        assertEquals(List.of("positive", "negative"), heard);
        assertFalse(shown.isShowing());
    }
}
