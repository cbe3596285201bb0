package flipboard.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.ViewGroup;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import flipboard.app.AppIds;
import flipboard.app.AppRunner;
import flipboard.app.ServerApplication;
import flipboard.gui.Screens;
import flipboard.gui.SectionView;
import flipboard.gui.item.SectionItem;

/**
 * Videos of a phone section, played from their cards' pictures: a video file plays in the video
 * screen's video view, in the middle of the screen, once the player is prepared; an embedded video is shown in a web view once
 * its page has loaded.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServerApplication.class)
public class VideoActivityTest {

    @Test
    public void aVideoFilePlaysAndAnEmbeddedVideoShowsItsPage() throws Exception {
        Activity screen = AppRunner.openSection(AppRunner.launchToContents(), "topic/travel");
        SectionView view = Screens.find(screen.getWindow().getDecorView(), SectionView.class).get(0);
        assertTrue(AppRunner.runUntil(20000, () -> view.getPageTotal() > 2));

        VideoActivity file = (VideoActivity) AppRunner.tap(playView(view, "travel-video-1"));
        VideoView player = (VideoView) ((ViewGroup) file.findViewById(AppIds.video_container)).getChildAt(0);
        assertTrue(shadowOf(player).getVideoURIString().endsWith("/media/travel-video-1.mp4"));
        // the device: the video file is prepared
        shadowOf(player).getOnPreparedListener().onPrepared(new MediaPlayer());
        assertTrue(player.isPlaying());
        // in the middle of the screen
        AppRunner.run(300);
        ViewGroup screenArea = (ViewGroup) player.getParent();
        assertEquals((screenArea.getWidth() - player.getWidth()) / 2, player.getLeft());
        assertEquals((screenArea.getHeight() - player.getHeight()) / 2, player.getTop());

        VideoActivity embedded = (VideoActivity) AppRunner.tap(playView(view, "travel-embed-1"));
        ViewGroup container = (ViewGroup) embedded.findViewById(AppIds.video_container);
        assertTrue(shadowOf(embedded.webView).getLastLoadDataWithBaseURL().data.contains("/article/travel-embed-1"));
        // the web view: the embed's page has loaded
        shadowOf(embedded.webView).getWebViewClient().onPageFinished(embedded.webView, "about:blank");
        assertEquals(embedded.webView, container.getChildAt(container.getChildCount() - 1));
        assertTrue(embedded.webView.isShown());
    }

    /** The picture of the item's card, the reader flipping on until the card shows. */
    static android.view.View playView(SectionView view, String itemId) {
        for (int page = 0; page < 8; page++) {
            for (SectionItem card : Screens.find(view, SectionItem.class)) {
                if (card.isShown() && card.getItem().id.equals(itemId)) {
                    return card.findViewById(AppIds.media_container);
                }
            }
            AppRunner.swipe(view, true);
        }
        throw new AssertionError(itemId + " not shown");
    }
}
