package flipboard.gui.section;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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

/**
 * Ads on a tablet: a section opened from the contents is laid out, and its size starts the ad
 * manager, which runs the ad service's script (the stand-in in stubs/data/ads) in its web view.
 * The one ad the service offers is placed as a page of its own at the page it names, with the
 * image and link of the ad.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServerApplication.class, shadows = ShadowScriptWebView.class, qualifiers = "xlarge-land")
public class SectionAdsTest {

    @Test
    public void theAdIsPlacedAtItsPage() throws Exception {
        SectionTabletActivity section = (SectionTabletActivity) AppRunner.openSection(AppRunner.launchToContents(), "topic/science");
        SectionFragment fragment = (SectionFragment) section.getSupportFragmentManager().findFragmentByTag("section");
        assertTrue(AppRunner.runUntil(30000, () -> fragment.getFlipView() != null
                && fragment.getFlipView().getPageTotal() > 3 && !ads(fragment, 2).isEmpty()));

        for (int page = 0; page < fragment.getFlipView().getPageTotal(); page++) {
            assertEquals("page " + page, page == 2, !ads(fragment, page).isEmpty());
        }
        FeedItem ad = ads(fragment, 2).get(0).getItem();
        String base = ServerApplication.server.getBaseUrl();
        assertEquals(base + "/img/orange-1024x768.png", ad.landscapeImage);
        assertEquals(base + "/help", ad.clickUrl);
    }

    static java.util.List<AdImageItemTablet> ads(SectionFragment fragment, int page) {
        return Screens.find((View) fragment.getFlipView().getViews().get(page), AdImageItemTablet.class);
    }
}
