package flipboard.gui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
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

import flipboard.activities.DetailActivity;
import flipboard.activities.ServiceLoginActivity;
import flipboard.app.AppIds;
import flipboard.app.AppRunner;
import flipboard.app.R;
import flipboard.app.ServerApplication;
import flipboard.app.StringIds;
import flipboard.gui.Screens;
import flipboard.gui.SocialBarTablet;
import flipboard.model.FeedItem;
import flipboard.service.Section;

/**
 * Dialogs as the screens show them under a tag: the social bar's reply box of a reader not signed
 * in to the item's service asks them to sign in, with its buttons; the sign-in button reaches the
 * dialog's listener, which opens the sign-in screen. A progress dialog shows its cancel button.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServerApplication.class)
public class DialogBuilderTest {

    @Test
    public void buttonsShowAndReachTheListener() throws Exception {
        Section section = Screens.fetchedSection("topic/science", "Science", "topic");
        FeedItem post = section.findItem("science-post-1");
        DetailActivity detail = (DetailActivity) AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class)
                .putExtra("sid", section.getSectionIdAlias()).putExtra("extra_current_item", post.getBoxedId()));
        SocialBarTablet bar = (SocialBarTablet) View.inflate(detail, R.layout.social_bar, null);
        ((ViewGroup) detail.findViewById(android.R.id.content)).addView(bar);
        bar.bind(post, section);
        bar.toggleCommentary();
        AppRunner.run(200);

        bar.findViewById(AppIds.reply_text).performClick();
        AppRunner.run(200);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        assertTrue(message, message.contains("Topics"));
        Button signIn = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(detail.getString(StringIds.login_to_reply_button), signIn.getText().toString());
        assertEquals(detail.getString(StringIds.cancel), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        signIn.performClick();
        AppRunner.run(200);
        assertFalse(dialog.isShowing());
        Intent started = AppRunner.nextStarted();
        assertEquals(ServiceLoginActivity.class.getName(), started.getComponent().getClassName());

        // a progress dialog given a cancel button shows it, and its click reaches the listener
        List<String> heard = new ArrayList<>();
        ProgressDialog progress = new ProgressDialog();
        progress.setMessage(R.string.refreshing);
        progress.setNegativeButton(StringIds.cancel);
        progress.setListener(new DialogListener() {
            @Override
            public void onNegativeButton(DialogFragment d) {
                heard.add("cancel");
            }
        });
        progress.show(detail.getSupportFragmentManager(), "progress");
        AppRunner.run(200);
        Dialog shown = ShadowDialog.getLatestDialog();
        Button cancel = ((AlertDialog) shown).getButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(detail.getString(StringIds.cancel), cancel.getText().toString());
        cancel.performClick();
        AppRunner.run(200);
        assertEquals(List.of("cancel"), heard);
        assertFalse(shown.isShowing());
    }
}
