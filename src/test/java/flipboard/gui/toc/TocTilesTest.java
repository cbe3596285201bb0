package flipboard.gui.toc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import flipboard.activities.SectionActivity;
import flipboard.activities.TOCActivity;
import flipboard.app.AppRunner;
import flipboard.app.ServerApplication;
import flipboard.gui.Screens;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.UserSession;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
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
        Activity toc = AppRunner.launchToContents();
        assertTrue(String.valueOf(toc), toc instanceof TOCActivity);
        UserSession user = FlipboardManager.instance.getUser();
        // the pages follow the user's sections (the first sync with the server may change them)
        AppRunner.runUntil(10000, () -> shownTiles(toc).equals(sectionsOf(user)));
        assertTrue(sectionsOf(user).size() > 1);
        assertEquals(sectionsOf(user), shownTiles(toc));

        // a tap on a tile opens its section
        List<SectionTile> tiles = Screens.find(toc.getWindow().getDecorView(), SectionTile.class);
        SectionTile tapped = tiles.get(tiles.size() - 1);
        Activity opened = AppRunner.tap(tapped);
        assertTrue(String.valueOf(opened), opened instanceof SectionActivity);
        assertEquals(tapped.section.getSectionId(), opened.getIntent().getStringExtra("sid"));
    }

    /** The sections the pages show a tile for, each with the title the tile shows. */
    public static List<String> shownTiles(Activity toc) {
        List<String> shown = new ArrayList<>();
        for (SectionTile tile : Screens.find(toc.getWindow().getDecorView(), SectionTile.class)) {
            // the cover stories tile shows a summary of its stories in place of a title
            shown.add(tile.section.getSectionId() + (tile.tile.topText == null ? "" : ": " + tile.tile.topText.getText()));
        }
        return shown;
    }

    /** The user's sections; the first page shows the cover stories first. */
    public static List<String> sectionsOf(UserSession user) {
        List<String> expected = new ArrayList<>();
        expected.add(user.getCoverStories().getSectionId());
        for (Section section : user.sections) {
            if (section != user.getCoverStories()) {
                expected.add(section.getSectionId() + ": " + section.getTitle());
            }
        }
        return expected;
    }
}
