package flipboard.gui.firstrun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import flipboard.activities.TOCActivity;
import flipboard.app.AppRunner;
import flipboard.app.ServerApplication;
import flipboard.gui.Screens;
import flipboard.gui.toc.SectionTile;
import flipboard.service.FlipboardManager;
import flipboard.service.UserSession;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * First run keeps the user's choice: the user turns the preselected Science off, picks Food and
 * Design, and taps Done; the contents and the server's stored state hold the chosen sections plus
 * the default one first run adds (Music), also after the first sync; the first chosen section has
 * its items.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServerApplication.class)
public class FirstRunBuildTest {

    @Test
    public void doneKeepsTheChoiceInTheContentsAndOnTheServer() throws Exception {
        Activity toc = AppRunner.launchToContents("Science", "Food", "Design");
        assertTrue(String.valueOf(toc), toc instanceof TOCActivity);

        FlipboardManager manager = FlipboardManager.instance;
        UserSession user = manager.getUser();
        List<String> chosen = List.of("topic/travel", "topic/food", "topic/design", "topic/music");
        // the first sync has uploaded the state (5 s after the change)
        assertTrue(AppRunner.runUntil(15000, () -> chosen.equals(serverSections(user.uid))));
        AppRunner.run(1000);
        List<String> tiles = new ArrayList<>();
        for (SectionTile tile : Screens.find(toc.getWindow().getDecorView(), SectionTile.class)) {
            tiles.add(tile.section.getSectionId());
        }
        assertEquals(user.getCoverStories().getSectionId(), tiles.remove(0));
        assertEquals(chosen, tiles);
        assertTrue("the first chosen section has its items stored", !user.findSection("topic/travel").getItemsLoaded().isEmpty());
        assertTrue(!manager.prefs.getBoolean("do_first_launch", true));
    }

    /** The remote ids of the sections the server keeps in the user's state. */
    static List<String> serverSections(String uid) {
        List<String> ids = new ArrayList<>();
        try {
            JSONArray sections = new JSONObject(AppRunner.server("/v1/social/getState/" + uid)).getJSONObject("data")
                    .getJSONObject("sectionList").getJSONArray("sections");
            for (int i = 0; i < sections.length(); i++) {
                ids.add(sections.getJSONObject(i).getString("remoteId"));
            }
        } catch (Exception e) {
            ids.add(String.valueOf(e));
        }
        return ids;
    }
}
