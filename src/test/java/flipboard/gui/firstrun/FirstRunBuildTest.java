package flipboard.gui.firstrun;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import flipboard.activities.TOCActivity;
import flipboard.app.AppRunner;
import flipboard.app.ServerApplication;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.UserSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * First run: the user adds a category to the preselected ones and taps Done; the user's sections
 * are built from the choice, the first ones fetched from the server, and the contents open.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServerApplication.class)
public class FirstRunBuildTest {

    @Test
    public void doneBuildsTheChosenSectionsAndOpensTheContents() throws Exception {
        Activity toc = AppRunner.launchToContents("Food");
        assertTrue(String.valueOf(toc), toc instanceof TOCActivity);

        FlipboardManager manager = FlipboardManager.instance;
        UserSession user = manager.getUser();
        for (String id : new String[]{"topic/science", "topic/travel", "topic/food"}) {
            assertNotNull(id, user.findSection(id));
        }
        Section science = user.findSection("topic/science");
        assertTrue("the first chosen section has its items stored", !science.getItemsLoaded().isEmpty());
        assertTrue(!manager.prefs.getBoolean("do_first_launch", true));
    }
}
