package flipboard.gui.toc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import flipboard.activities.LaunchActivity;
import flipboard.activities.TOCActivity;
import flipboard.app.AppRunner;
import flipboard.app.ServerApplication;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.UserSession;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The table of contents shows a tile, with its title, for each of the user's sections, spread over
 * its flip pages; a tap on a tile opens its section.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServerApplication.class)
public class TocTilesTest {

    @Test
    public void showsATilePerSectionOfTheUser() throws Exception {
        FlipboardManager manager = FlipboardManager.instance;
        manager.prefs.edit().putBoolean("do_first_launch", false).commit();
        UserSession user = manager.getUser();
        // the sections as first run adds them
        for (String topic : new String[]{"Science", "Travel", "Food", "Music", "Design"}) {
            user.addSection(new Section("topic/" + topic.toLowerCase(), topic, "topic", null, false));
        }

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), LaunchActivity.class.getName());
        Activity toc = AppRunner.follow(launch, TOCActivity.class, 4);
        assertTrue(String.valueOf(toc), toc instanceof TOCActivity);
        AppRunner.run(500);

        // the pages follow the user's sections (the first sync with the server may change them)
        AppRunner.runUntil(10000, () -> shownTiles(toc).equals(sectionsOf(user)));
        assertTrue(sectionsOf(user).size() > 1);
        assertEquals(sectionsOf(user), shownTiles(toc));

        // a tap on a tile opens its section
        List<SectionTile> tiles = new ArrayList<>();
        find(toc.getWindow().getDecorView(), tiles);
        SectionTile tapped = tiles.get(tiles.size() - 1);
        tapped.performClick();
        Intent opened = AppRunner.nextStarted();
        assertEquals(tapped.section.getSectionId(), opened.getStringExtra("sid"));
    }

    /** The sections the pages show a tile for, each with the title the tile shows. */
    static List<String> shownTiles(Activity toc) {
        List<SectionTile> tiles = new ArrayList<>();
        find(toc.getWindow().getDecorView(), tiles);
        List<String> shown = new ArrayList<>();
        for (SectionTile tile : tiles) {
            // the cover stories tile shows a summary of its stories in place of a title
            shown.add(tile.section.getSectionId() + (tile.tile.topText == null ? "" : ": " + tile.tile.topText.getText()));
        }
        return shown;
    }

    /** The user's sections; the first page shows the cover stories first. */
    static List<String> sectionsOf(UserSession user) {
        List<String> expected = new ArrayList<>();
        expected.add(user.getCoverStories().getSectionId());
        for (Section section : user.sections) {
            if (section != user.getCoverStories()) {
                expected.add(section.getSectionId() + ": " + section.getTitle());
            }
        }
        return expected;
    }

    static void find(View view, List<SectionTile> found) {
        if (view instanceof SectionTile) {
            found.add((SectionTile) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }
}
