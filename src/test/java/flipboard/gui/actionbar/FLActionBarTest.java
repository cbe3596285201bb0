package flipboard.gui.actionbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import flipboard.app.AppRunner;
import flipboard.app.R;
import flipboard.app.ServerApplication;
import flipboard.gui.FLTextView;
import flipboard.gui.Screens;
import flipboard.service.Section;

/**
 * A section screen's action bar: the section's title and the menu's action buttons are shown
 * laid out in the bar, and its up button takes the reader back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServerApplication.class)
public class FLActionBarTest {

    @Test
    public void sectionBarShowsTitleAndMenuButtons() throws Exception {
        Section section = Screens.fetchedSection("topic/science", "Science", "topic");
        Activity screen = AppRunner.start(section.createIntent(RuntimeEnvironment.getApplication(), null));
        AppRunner.run(500);

        FLActionBar bar = Screens.find(screen.getWindow().getDecorView(), FLActionBar.class).get(0);
        FLTextView title = (FLTextView) bar.findViewById(R.id.section_title_text);
        assertEquals("Science", title.getText().toString());
        assertTrue(shown(title));
        ActionMenu menu = bar.getMenu();
        View button = menu.getItemById(R.id.section_content_guide).createActionView();
        assertTrue(button.getParent() == bar && shown(button));
        // the button sits right of the title, inside the bar
        assertTrue(button.getLeft() >= title.getRight() && button.getRight() <= bar.getWidth());

        bar.findViewById(android.R.id.home).performClick();
        AppRunner.run(200);
        assertTrue(screen.isFinishing() || AppRunner.nextStarted() != null);
    }

    static boolean shown(View view) {
        return view.isShown() && view.getWidth() > 0 && view.getHeight() > 0;
    }
}
