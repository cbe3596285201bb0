package flipboard.gui.firstrun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import flipboard.activities.FirstRunActivity;
import flipboard.activities.TOCActivity;
import flipboard.app.AppIds;
import flipboard.app.AppRunner;
import flipboard.app.R;
import flipboard.app.ServerApplication;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.UserSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
        Activity firstRun = AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), FirstRunActivity.class));
        View root = firstRun.getWindow().getDecorView();
        SelectCategoriesGrid grid = (SelectCategoriesGrid) root.findViewById(R.id.categories_grid);
        View food = null;
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView title = (TextView) grid.getChildAt(i).findViewById(AppIds.category_title);
            if ("Food".contentEquals(title.getText())) {
                food = grid.getChildAt(i);
            }
        }
        assertNotNull(food);
        food.performClick();
        root.findViewById(R.id.done_btn).performClick();

        Intent[] started = new Intent[1];
        assertTrue("the contents are opened", AppRunner.runUntil(20000, () -> started[0] != null || (started[0] = AppRunner.nextStarted()) != null));
        assertEquals(TOCActivity.class.getName(), started[0].getComponent().getClassName());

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
