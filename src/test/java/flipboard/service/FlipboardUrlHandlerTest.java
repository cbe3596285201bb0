package flipboard.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import flipboard.activities.SectionActivity;
import flipboard.app.ServerApplication;

/**
 * A link of the app's own scheme (taken from the manifest) is routed to FlipboardUrlHandler, which
 * adds the linked section and opens the section screen on it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServerApplication.class)
public class FlipboardUrlHandlerTest {

    @Test
    public void showSectionLinkOpensTheSection() {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName handler = new ComponentName(app, FlipboardUrlHandler.class);
        String scheme = shadowOf(app.getPackageManager()).getIntentFiltersForActivity(handler).get(0).getDataScheme(0);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(scheme + "://showsection/topic%2Ftravel?title=Travel"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo target = app.getPackageManager().resolveActivity(link, 0);
        assertEquals(FlipboardUrlHandler.class.getName(), target.activityInfo.name);

        Robolectric.buildActivity(FlipboardUrlHandler.class, link).create();

        Section section = FlipboardManager.instance.getUser().findSection("topic/travel");
        assertNotNull(section);
        assertEquals("Travel", section.getTitle());
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(SectionActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("topic/travel", opened.getStringExtra("sid"));
        // the section screen finds the linked section and stays open on it
        SectionActivity screen = Robolectric.buildActivity(SectionActivity.class, opened).setup().get();
        assertFalse(screen.isFinishing());
    }
}
