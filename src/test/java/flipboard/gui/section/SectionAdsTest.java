package flipboard.gui.section;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import flipboard.activities.SectionTabletActivity;
import flipboard.app.AppRunner;
import flipboard.app.ServerApplication;
import flipboard.app.ShadowScriptWebView;
import flipboard.gui.Screens;
import flipboard.gui.item.AdImageItemTablet;
import flipboard.model.FeedItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/**
 * Ads on a tablet: a section opened from the contents is laid out, and its size starts the ad
 * manager, which runs the ad service's script (the stand-in in stubs/data/ads) in its web view.
 * The one ad the service offers is placed as a page of its own at the page it names, with the
 * image and link of the ad. So it is in each section opened after the first (one whose items are
 * fetched as it opens): the ad page shows the ad's picture, and a tap inside its hotspot opens its
 * link. A section once closed takes no more ads.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServerApplication.class, shadows = ShadowScriptWebView.class, qualifiers = "xlarge-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SectionAdsTest {
    /** The stand-in's orange, in which the ad's picture is drawn. */
    static final int ORANGE = 0xffe67e22;

    @Test
    public void theAdIsPlacedAtItsPageInEachSection() throws Exception {
        // Food, chosen at first run, is fetched when it opens
        Activity toc = AppRunner.launchToContents("Food");
        String base = ServerApplication.server.getBaseUrl();
        // the device's browser, which is given the ad's link
        AppRunner.addBrowser();
        for (String sid : new String[] {"topic/science", "topic/travel", "topic/food"}) {
            SectionTabletActivity section = (SectionTabletActivity) AppRunner.openSection(toc, sid);
            SectionFragment fragment = (SectionFragment) section.getSupportFragmentManager().findFragmentByTag("section");
            assertTrue(sid, AppRunner.runUntil(30000, () -> fragment.getFlipView() != null
                    && fragment.getFlipView().getPageTotal() > 3 && !ads(fragment, 2).isEmpty()));

            for (int page = 0; page < fragment.getFlipView().getPageTotal(); page++) {
                assertEquals(sid + " page " + page, page == 2, !ads(fragment, page).isEmpty());
            }
            FeedItem ad = ads(fragment, 2).get(0).getItem();
            assertEquals(base + "/img/orange-1024x768.png", ad.landscapeImage);
            assertEquals(base + "/help", ad.clickUrl);

            // the reader flips to the ad: its picture shows, and a tap inside its hotspot opens its link
            AppRunner.swipe(fragment.getFlipView(), true);
            AppRunner.swipe(fragment.getFlipView(), true);
            AdImageItemTablet shown = ads(fragment, 2).get(0);
            assertTrue(sid + " ad shown", shown.isShown());
            assertTrue(sid + " ad's picture", AppRunner.runUntil(10000, () -> Screens.centre(shown) == ORANGE));
            AppRunner.fingerTap(section, shown);
            Intent opened = AppRunner.nextStarted();
            assertTrue(sid + " link opened", opened != null && Intent.ACTION_VIEW.equals(opened.getAction()));
            assertEquals(base + "/help", opened.getDataString());
            section.finish();
            AppRunner.close(section);
        }
        // a closed section's fragment takes no more ads
        for (ShadowLog.LogItem logged : ShadowLog.getLogsForTag("errors")) {
            assertFalse(logged.msg, logged.type >= android.util.Log.ERROR && logged.msg.contains("SectionFragment"));
        }
    }

    static java.util.List<AdImageItemTablet> ads(SectionFragment fragment, int page) {
        return Screens.find((View) fragment.getFlipView().getViews().get(page), AdImageItemTablet.class);
    }
}
