package flipboard.app;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import flipboard.activities.CreateAccountActivity;
import flipboard.gui.FLTextView;
import flipboard.gui.Screens;
import flipboard.gui.actionbar.FLActionBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowInstrumentation;

/**
 * The app's resources as its code reaches them: the sign-up screen (the layout with the most
 * lookups), opened from the content drawer's account page, has every view its activity finds, of
 * the class it casts to.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServerApplication.class)
public class ResourcesTest {

    @Test
    public void signUpScreenHasTheViewsItsActivityLooksUp() throws Exception {
        // a phone's screen is touched, not keyed: no view takes the focus
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
        Activity toc = AppRunner.launchToContents();
        View accountButton = null;
        for (View view : Screens.find(toc.getWindow().getDecorView(), View.class)) {
            if (view.getId() == R.id.toc_account_button && view.isShown()) {
                accountButton = view;
            }
        }
        Activity drawer = AppRunner.tap(accountButton);
        AppRunner.run(500);
        // the account service's row opens its page, which offers sign-up to a reader without one
        View row = AppRunner.withText(drawer.getWindow().getDecorView(), "Your account");
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        ListView rows = (ListView) row.getParent();
        int position = rows.getPositionForView(row);
        rows.performItemClick(row, position, rows.getItemIdAtPosition(position));
        AppRunner.run(500);
        Activity screen = AppRunner.tap(AppRunner.withText(drawer.getWindow().getDecorView(), drawer.getString(R.string.signup_title)));

        assertTrue(String.valueOf(screen), screen instanceof CreateAccountActivity);
        assertTrue(screen.findViewById(AppIds.action_bar) instanceof FLActionBar);
        assertTrue(screen.findViewById(AppIds.facebook_title) instanceof FLTextView);
        assertNotNull(screen.findViewById(AppIds.tos_link));
        assertNotNull(screen.findViewById(AppIds.privacy_link));
        Button signup = (Button) screen.findViewById(AppIds.signup_button);
        assertFalse("sign-up waits for the fields", signup.isEnabled());
        int[][] fields = {{AppIds.username_container, AppIds.username_field}, {AppIds.email_container, AppIds.email_field},
                {AppIds.password_container, AppIds.password_field}, {AppIds.full_name_container, AppIds.full_name_field}};
        for (int[] field : fields) {
            assertTrue(screen.findViewById(field[0]).findViewById(field[1]) instanceof EditText);
        }
    }
}
