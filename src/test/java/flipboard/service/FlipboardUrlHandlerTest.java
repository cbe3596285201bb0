/*
 * Reads the scheme from the handler's manifest filter and resolves a view link through the package
 * manager. It then starts the resolved activity and follows the screens it opens until the section
 * screen appears, and finally checks the user's sections and the shown title.
 */
package flipboard.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import flipboard.activities.SectionActivity;
import flipboard.app.AppRunner;
import flipboard.app.R;
import flipboard.app.ServerApplication;
import flipboard.gui.TextTarget;

/**
 * A link of the app's own scheme (taken from the manifest), opened in another app, is resolved by
 * the system to FlipboardUrlHandler, which adds the linked section and opens the section screen
 * on it, with its title.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServerApplication.class)
public class FlipboardUrlHandlerTest {

    @Test
    public void showSectionLinkOpensTheSection() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName handler = new ComponentName(app, FlipboardUrlHandler.class);
        // The scheme is the first data scheme of the handler's first intent filter, so the link
        // follows whatever the manifest declares.
        String scheme = shadowOf(app.getPackageManager()).getIntentFiltersForActivity(handler).get(0).getDataScheme(0);
        // %2F keeps the section id as one path segment; it is looked up below in its decoded form,
        // "topic/travel".
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(scheme + "://showsection/topic%2Ftravel?title=Travel"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        // An intent's categories must all appear in a filter, so only a filter that accepts
        // BROWSABLE can match this link.
        ResolveInfo target = app.getPackageManager().resolveActivity(link, 0);
        assertEquals(FlipboardUrlHandler.class.getName(), target.activityInfo.name);

        Activity shown = AppRunner.follow(link.setClassName(app, target.activityInfo.name), SectionActivity.class, 3);
        // The failure message is the shown activity, which names whichever screen ended up in
        // front.
        assertTrue(String.valueOf(shown), shown instanceof SectionActivity);
        assertFalse(shown.isFinishing());
        Section section = FlipboardManager.instance.getUser().findSection("topic/travel");
        assertNotNull(section);
        View title = shown.findViewById(R.id.section_title_text);
        // The title is polled for up to 5000 because it may be set after the screen shows.
        // contentEquals compares the text whatever CharSequence type the view returns.
        assertTrue(AppRunner.runUntil(5000, () -> "Travel".contentEquals(((TextTarget) title).getText())));
    }
}
