package flipboard.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.ViewGroup;
import android.widget.VideoView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import flipboard.app.AppIds;
import flipboard.app.ServerApplication;
import flipboard.gui.Screens;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.util.ItemUtil;

/**
 * A video item of a section fetched from the server is opened from the section screen as the app
 * opens videos; the video screen plays the item's file in its video view once the player is
 * prepared.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServerApplication.class)
public class VideoActivityTest {

    @Test
    public void videoItemOpensAndPlays() {
        Section section = Screens.fetchedSection("topic/science", "Science", "topic");
        FeedItem video = null;
        for (FeedItem item : (List<FeedItem>) section.getItemsLoaded()) {
            if (video == null && "video".equals(item.type)) {
                video = item;
            }
        }
        SectionActivity sectionScreen = Robolectric.buildActivity(SectionActivity.class,
                section.getIntent(FlipboardManager.instance.getContext())).setup().get();

        ItemUtil.open(sectionScreen, video);
        Intent opened = shadowOf(sectionScreen).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), opened.getComponent().getClassName());
        VideoActivity screen = Robolectric.buildActivity(VideoActivity.class, opened).setup().get();
        VideoView player = (VideoView) ((ViewGroup) screen.findViewById(AppIds.video_container)).getChildAt(0);
        assertEquals(video.videoUrl, shadowOf(player).getVideoURIString());
        // the device: the video file is prepared
        shadowOf(player).getOnPreparedListener().onPrepared(new MediaPlayer());

        assertTrue(player.isPlaying());
        assertFalse(screen.isFinishing());
    }
}
