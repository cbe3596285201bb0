package flipboard.gui.toc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import flipboard.activities.FirstRunActivity;
import flipboard.activities.LoginActivity;
import flipboard.activities.SectionActivity;
import flipboard.activities.TOCActivity;
import flipboard.app.AppRunner;
import flipboard.app.R;
import flipboard.app.ServerApplication;
import flipboard.gui.FLLabelTextView;
import flipboard.gui.Screens;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.UserSession;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The table of contents shows a tile, with its title, for each of the user's sections, spread over
 * its flip pages; a tap on a tile opens its section. On a tablet the first page's featured row
 * leaves its first cells to the cover stories.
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

    /**
     * A reader whose account keeps nine sections signs in on a tablet: the first page takes as many
     * as its grid has cells beside the cover stories tile, each tile inside its grid, and the rest
     * are on page 2, where a finger opens one; past page 2 the reader turns back.
     */
    @Test
    @Config(qualifiers = "xlarge-land")
    public void aTabletsSectionsPastTheFirstPagesFreeCellsAreOnPageTwo() throws Exception {
        String uid = new JSONObject(AppRunner.server("/v1/flipboard/create/0?username=tabletreader&password=secret99"))
                .getJSONObject("result").getString("userId");
        JSONArray kept = new JSONArray();
        for (String sid : new String[] {"topic/science", "topic/travel", "topic/design", "topic/music", "topic/food", "pinreader", "chirper", "user/1", "user/2"}) {
            kept.put(new JSONObject().put("remoteId", sid).put("title", sid));
        }
        String data = new JSONObject().put("sectionList", new JSONObject().put("sections", kept)).toString();
        AppRunner.server("/v1/social/putState/" + uid + "?revision=0&data=" + URLEncoder.encode(data, "UTF-8"));
        Activity firstRun = AppRunner.follow(AppRunner.launcher(), FirstRunActivity.class, 4);
        LoginActivity login = (LoginActivity) AppRunner.tap(AppRunner.withText(
                firstRun.getWindow().getDecorView(), firstRun.getString(R.string.loginButton)));
        ((TextView) login.findViewById(R.id.username)).setText("tabletreader");
        ((TextView) login.findViewById(R.id.password)).setText("secret99");
        login.findViewById(R.id.login_button).performClick();
        assertTrue(AppRunner.runUntil(10000, login::isFinishing));
        shadowOf(firstRun).receiveResult(login.getIntent(), LoginActivity.RESULT_SIGNED_IN, null);
        Activity toc = AppRunner.follow(AppRunner.nextStarted(), TOCActivity.class, 2);
        assertTrue(AppRunner.runUntil(10000, () -> shownTiles(toc).size() == 10));

        View window = toc.getWindow().getDecorView();
        for (SectionTile tile : Screens.find(window, SectionTile.class)) {
            View grid = (View) tile.getParent();
            assertTrue(tile.section.getSectionId(), tile.getBottom() <= grid.getHeight() && tile.getRight() <= grid.getWidth());
        }
        List<String> counts = new ArrayList<>();
        for (FLLabelTextView label : Screens.find(window, FLLabelTextView.class)) {
            if (label.getId() == R.id.toc_page_count) {
                counts.add(String.valueOf(label.getText()));
            }
        }
        assertEquals(Arrays.asList("1 of 2", "2 of 2"), counts);
        TocView pages = Screens.find(window, TocView.class).get(0);
        AppRunner.swipe(pages, true);
        AppRunner.fingerTap(toc, AppRunner.tileOf(toc, "user/2"));
        assertEquals("user/2", AppRunner.nextStarted().getStringExtra("sid"));
        // a swipe past the last page bends it back, and the next swipe turns back to page 1
        AppRunner.swipe(pages, true);
        AppRunner.swipe(pages, false);
        assertEquals(0, pages.getCurrentPage());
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
