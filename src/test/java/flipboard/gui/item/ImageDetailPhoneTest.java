package flipboard.gui.item;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import flipboard.activities.DetailActivity;
import flipboard.app.AppRunner;
import flipboard.app.ServerApplication;
import flipboard.gui.Screens;
import flipboard.gui.SectionView;

/**
 * Pictures on a phone: a tap on the card of each of Travel's two pictures and of its album opens
 * the detail, which shows the picture (the album its first photo), drawn in the picture's colour
 * where it was black.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServerApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageDetailPhoneTest {
    /** The stand-in's orange, in which Travel's pictures and the album's first photo are drawn. */
    static final int ORANGE = 0xffe67e22;

    @Test
    public void aPictureAndAnAlbumShowTheirImageInTheDetail() throws Exception {
        Activity screen = AppRunner.openSection(AppRunner.launchToContents(), "topic/travel");
        SectionView view = Screens.find(screen.getWindow().getDecorView(), SectionView.class).get(0);
        assertTrue(AppRunner.runUntil(20000, () -> view.getPageTotal() > 2));
        List<String> pictures = List.of("travel-image-1", "travel-album-1", "travel-image-2");
        List<String> shown = new ArrayList<>();
        for (int page = 0; page < 10 && shown.size() < pictures.size(); page++) {
            for (SectionItem card : Screens.find(view, SectionItem.class)) {
                String id = card.getItem().id;
                if (((View) card).isShown() && pictures.contains(id) && !shown.contains(id)) {
                    Activity detail = AppRunner.tap((View) card);
                    assertTrue(id, detail instanceof DetailActivity);
                    View root = detail.getWindow().getDecorView();
                    assertTrue(id + " shows its picture", AppRunner.runUntil(10000, () -> Screens.centre(root) == ORANGE));
                    shown.add(id);
                    detail.finish();
                }
            }
            AppRunner.swipe(view, true);
        }
        assertEquals(pictures.size(), shown.size());
    }
}
