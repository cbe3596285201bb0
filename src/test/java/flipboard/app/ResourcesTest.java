package flipboard.app;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import flipboard.activities.CreateAccountActivity;
import flipboard.gui.FLTextView;
import flipboard.gui.actionbar.FLActionBar;
import flipboard.service.FlipboardManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The app's resources as its code reaches them: the sign-up screen (the layout with the most
 * lookups) has every view its activity finds, of the class it casts to; the default tablet flag
 * follows the screen size; a hard-coded attr id is the attr its reader means.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServerApplication.class)
public class ResourcesTest {

    @Test
    public void signUpScreenHasTheViewsItsActivityLooksUp() throws Exception {
        // the content drawer starts it so, once the app has its config (else it shows the config screen)
        assertTrue(AppRunner.runUntil(20000, () -> FlipboardManager.instance.loadResource("config.json", null).isLoaded()));
        Activity screen = AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), CreateAccountActivity.class));
        assertTrue(screen.findViewById(AppIds.action_bar) instanceof FLActionBar);
        assertTrue(screen.findViewById(AppIds.facebook_title) instanceof FLTextView);
        assertNotNull(screen.findViewById(AppIds.tos_link));
        assertNotNull(screen.findViewById(AppIds.privacy_link));
        Button signup = (Button) screen.findViewById(AppIds.signup_button);
        assertFalse("sign-up waits for the fields", signup.isEnabled());
        int[][] fields = {{AppIds.username_container, AppIds.username_field}, {AppIds.email_container, AppIds.email_field},
                {AppIds.password_container, AppIds.password_field}, {AppIds.full_name_container, AppIds.full_name_field}};
        for (int[] field : fields) {
            View container = screen.findViewById(field[0]);
            assertTrue(container.findViewById(field[1]) instanceof EditText);
            assertTrue(container.findViewById(AppIds.status_valid) instanceof ImageView);
            assertTrue(container.findViewById(AppIds.status_invalid) instanceof flipboard.gui.TextTarget);
            assertTrue(container.findViewById(AppIds.status_progress) instanceof ProgressBar);
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-normal")
    public void phoneIsNotATabletByDefault() {
        assertFalse(FlipboardApplication.instance.isTablet());
    }

    @Test
    @Config(qualifiers = "xlarge")
    public void xlargeScreenIsATabletByDefault() {
        assertTrue(FlipboardApplication.instance.isTablet());
    }

    @Test
    public void typefaceAttrIdIsTheOneTextViewsRead() {
        // FLTextView reads StyleableIds.singleAttr[0] as the typeface name
        FLTextView view = new FLTextView(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().addAttribute(R.attr.typeface, "boldSerif").build());
        assertNotNull(FlipboardManager.typefaceByName.get("boldSerif"));
        assertSame(FlipboardManager.typefaceByName.get("boldSerif"), view.getTypeface());
    }
}
