/*
 * Drives the app under Robolectric against the test server application, reaching each screen from
 * the launched contents by taps and checking what its main action changes in the prefs, the user
 * session or the server's replies. The static helpers at the bottom carry the shared steps:
 * settings() opens the settings screen, tapRow scrolls a screen's first list until a row's text
 * matches and clicks it, and startedBy turns that tap into the intent the screen started. Where a
 * row starts another screen, the test passes that recorded intent to AppRunner.start. After each
 * action the helpers run the looper briefly, so posted work settles before the next step reads the
 * views.
 */
package flipboard.activities;

import static flipboard.gui.ContentDrawerTest.serverState;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import flipboard.app.AppIds;
import flipboard.app.AppRunner;
import flipboard.app.R;
import flipboard.app.ServerApplication;
import flipboard.gui.ContentDrawerTest;
import flipboard.gui.ContentDrawerView;
import flipboard.gui.Screens;
import flipboard.gui.SectionView;
import flipboard.gui.TextTarget;
import flipboard.model.FeedItem;
import flipboard.model.FolderItem;
import flipboard.service.FlipboardManager;
import flipboard.service.UserSession;

/**
 * Settings and the smaller screens, reached from the launcher by taps as a reader reaches them,
 * each doing its main action.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServerApplication.class)
public class OtherScreensTest {

    @Test
    public void settingsChangeAPrefTheAppReads() throws Exception {
        Activity settings = settings();
        FeedItem status = new FeedItem();
        status.type = "status";
        // The filter is checked before and after the tap, so the test proves the row changes what
        // the user session hides in a section, not just the value the row shows.
        assertFalse(FlipboardManager.instance.getUser().shouldHideItem(status, "topic/science"));
        View row = tapRow(settings, "Show status updates");
        // The row returned by tapRow is fetched again after the click, because the list may rebind
        // its children; its value text must then read Off.
        assertEquals("Off", ((TextTarget) row.findViewById(R.id.settingValue)).getText().toString());
        assertTrue(FlipboardManager.instance.getUser().shouldHideItem(status, "topic/science"));
    }

    @Test
    public void accountNameIsUpdatedOnTheServerAndInTheApp() throws Exception {
        // The account is created on the server first, so the login screen has a name and password
        // to match.
        AppRunner.server("/v1/flipboard/create/0?username=renamer&password=secret99");
        Activity settings = settings();
        Activity login = AppRunner.start(startedBy(settings, settings.getString(R.string.loginButton)));
        ((EditText) login.findViewById(R.id.username)).setText("renamer");
        ((EditText) login.findViewById(R.id.password)).setText("secret99");
        login.findViewById(R.id.login_button).performClick();
        // Login succeeded only once the screen finishes itself; the wait is capped at 10000 ms.
        assertTrue(AppRunner.runUntil(10000, login::isFinishing));

        // at each later launch, the drawer's header and settings' update screen show the account's
        // name; the reader renames it twice
        String[] names = {"renamer", "Ren Amer", "Ren Ames"};
        // Each pass checks the name set in the pass before: pass 0 expects "renamer" as created,
        // pass 1 expects "Ren Amer" and pass 2 expects "Ren Ames". Because i + 1 equals the length
        // 3 on the last pass, that pass renames nothing.
        for (int i = 0; i < names.length; i++) {
            Activity toc = AppRunner.launchToContents();
            assertEquals(names[i], ((TextTarget) ContentDrawerTest.openDrawer(toc).findViewById(R.id.contentDrawerTitle)).getText().toString());
            // Settings are reopened from each new launch's contents bar, so the name has to
            // survive a relaunch.
            settings = AppRunner.tap(AppRunner.tocBar(toc).findViewById(AppIds.toc_settings));
            Activity update = AppRunner.start(startedBy(settings, settings.getString(R.string.settings_account)));
            assertEquals(names[i], ((EditText) update.findViewById(R.id.account_name)).getText().toString());
            if (i + 1 < names.length) {
                String name = names[i + 1];
                ((EditText) update.findViewById(R.id.account_name)).setText(name);
                update.findViewById(R.id.account_settings).performClick();
                assertTrue(AppRunner.runUntil(10000, update::isFinishing));
                // The uid is read after the update screen finishes and is used to query the
                // server's copy of the account.
                String uid = FlipboardManager.instance.getUser().uid;
                assertTrue(AppRunner.server("/v1/flipboard/userInfo/" + uid).contains("\"name\":\"" + name + "\""));
                // the app takes in the account as the server now holds it
                AppRunner.runUntil(5000, () -> name.equals(FlipboardManager.instance.getUser().findAccount("flipboard").getTitle()));
            }
        }
    }

    @Test
    public void contentGuideSwitchesEditionOnLeaving() throws Exception {
        Activity settings = settings();
        // The row starts the guide, but the recorded intent is built with
        // Robolectric.buildActivity rather than AppRunner.start, so the controller can later drive
        // pause, stop and destroy.
        tapRow(settings, settings.getString(R.string.content_guide));
        // the screen is kept to take it through the lifecycle the system runs on a finishing screen
        ActivityController<SwitchContentGuideActivity> controller = Robolectric.buildActivity(
                SwitchContentGuideActivity.class, AppRunner.nextStarted()).setup();
        SwitchContentGuideActivity guide = controller.get();
        View edition = AppRunner.withText(guide.getWindow().getDecorView(), "de_DE");
        ListView editions = (ListView) edition.getParent();
        // The observer count is taken before an edition is picked, so the end of the test can
        // check that the guide removed the listener it added.
        int syncListeners = FlipboardManager.instance.getSyncManager().getObserverCount();
        editions.performItemClick(edition, editions.getPositionForView(edition), 0);
        // Right after the pick the prefs still hold no language, so the switch must wait until the
        // screen is left.
        assertNull(FlipboardManager.instance.prefs.getString("content_guide_language", null));

        // Back finishes the screen, and the prefs are read only after pause() and the wait for
        // result code 1. The edition is therefore saved on leaving, not on the pick.
        pressBack(guide);
        assertTrue(guide.isFinishing());
        controller.pause();
        assertTrue(AppRunner.runUntil(10000, () -> shadowOf(guide).getResultCode() == 1));
        // Both parts of the pick are stored: the locale whole as "de_DE" and its language part as
        // "de".
        assertEquals("de", FlipboardManager.instance.prefs.getString("content_guide_language", null));
        assertEquals("de_DE", FlipboardManager.instance.prefs.getString("content_guide_locale", null));
        // the switch's listener is gone with the screen
        assertEquals(syncListeners, FlipboardManager.instance.getSyncManager().getObserverCount());
        // The lifecycle is completed only after the assertions, so nothing done in stop or destroy
        // can account for the saved prefs.
        controller.stop().destroy();
    }

    @Test
    public void cacheSettingsAreSavedOnLeaving() throws Exception {
        // The cache screen is started from the settings row "Cache".
        Activity cache = AppRunner.start(startedBy(settings(), "Cache"));
        tapRow(cache, "Cache size");
        tapDialogItem("16MB");
        tapRow(cache, "Cache location");
        tapDialogItem("Internal storage");
        // Back raises a confirm dialog. The click on its OK button is wrapped in exitStatus, which
        // must report 2 for the app ending.
        pressBack(cache);
        // a new location resets the cache and ends the app, which the launcher starts again
        View ok = AppRunner.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), cache.getString(R.string.ok_button));
        assertEquals(2, AppRunner.exitStatus(ok::performClick));
        // The size is stored as the label shown, but the location is stored as "internal" rather
        // than its label "Internal storage".
        assertEquals("16MB", FlipboardManager.instance.prefs.getString("cache_size", null));
        assertEquals("internal", FlipboardManager.instance.prefs.getString("cache_location", null));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void reportIsSentWithTheScreenshot() throws Exception {
        // the system's chooser, which takes the report to the app the reader picks
        android.content.pm.ResolveInfo chooser = new android.content.pm.ResolveInfo();
        // A ResolveInfo for ACTION_CHOOSER is registered with the shadow package manager, so the
        // chooser intent the report sends has an activity to resolve to.
        chooser.activityInfo = new android.content.pm.ActivityInfo();
        chooser.activityInfo.packageName = "android";
        chooser.activityInfo.name = "ChooserActivity";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_CHOOSER), chooser);
        // The report screen is opened from the overflow menu of the contents bar.
        Activity report = AppRunner.overflowTap(AppRunner.tocBar(AppRunner.launchToContents()), "Report a problem");
        View send = AppRunner.withText(report.getWindow().getDecorView(), "Send");
        // Send stays disabled until the fields are filled.
        assertFalse(send.isEnabled());
        // The fields are taken in view order; the sent subject and text show the first is the
        // subject and the second the body.
        java.util.List<EditText> fields = Screens.find(report.getWindow().getDecorView(), EditText.class);
        fields.get(0).append("Pictures do not load");
        fields.get(1).append("The tiles stay grey.");
        send.performClick();

        // The started intent is the chooser, and the intent carrying the report travels inside it
        // as EXTRA_INTENT.
        Intent sent = AppRunner.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        // The subject gets a "[bug] " prefix, and the body is followed by a blank line and a
        // version line.
        assertEquals("[bug] Pictures do not load", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).startsWith("The tiles stay grey.\n\nversion: "));
        // A JPEG type and a stream extra show that the screenshot is attached. The test's NATIVE
        // graphics mode lets the screen actually be drawn.
        assertEquals("image/jpeg", sent.getType());
        assertNotNull(sent.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(report.isFinishing());
    }

    @Test
    public void subsectionPickSwitchesTheSectionWhichAddKeeps() throws Exception {
        // a topic section found in the content drawer; its title opens the topic's subsections
        Activity drawer = AppRunner.tap(AppRunner.launchToContents().findViewById(R.id.toc_ribbon_button));
        EditText search = drawer.findViewById(R.id.search_field);
        search.performClick();
        search.append("des");
        // The search results are the list of the ContentDrawerView currently shown by the drawer's
        // flipper.
        ListView results = ((ContentDrawerView) ((ViewFlipper) drawer.findViewById(R.id.drawer_flipper)).getCurrentView()).listView;
        // A one-element array lets the polling lambda store the row index it finds.
        int[] design = {-1};
        // Polls until ContentDrawerTest.row returns a position of zero or more for "Design".
        assertTrue(AppRunner.runUntil(10000, () -> (design[0] = ContentDrawerTest.row(results, "Design")) >= 0));
        // The row is scrolled into view first, because getChildAt counts only visible rows; the
        // child index is the position minus the first visible position.
        results.setSelection(design[0]);
        AppRunner.run(200);
        results.performItemClick(results.getChildAt(design[0] - results.getFirstVisiblePosition()), design[0], design[0]);
        Activity section = AppRunner.start(AppRunner.nextStarted());
        AppRunner.run(1000);
        // shown returns null here, so no search view is visible for this section.
        assertNull("Design's feed gives no search id", shown(section, R.id.section_search));

        // Food, which the reader doesn't keep, replaces Design; its Add button keeps it, here and on the server
        pickSubsection(section, "Food");
        // The first SectionView on the screen now carries the food section.
        assertEquals("topic/food", Screens.find(section.getWindow().getDecorView(), SectionView.class).get(0).section.getSectionId());
        UserSession user = FlipboardManager.instance.getUser();
        // Food is not among the user's kept sections before Add is pressed.
        assertFalse(user.sections.contains(user.findSection("topic/food")));
        assertTrue(AppRunner.runUntil(10000, () -> shown(section, R.id.section_add) != null));
        // The click adds the section to the session at once and hides the button, while the server
        // copy is polled for afterwards.
        shown(section, R.id.section_add).performClick();
        assertTrue(user.sections.contains(user.findSection("topic/food")));
        assertNull(shown(section, R.id.section_add));
        assertTrue(AppRunner.runUntil(10000, () -> serverState(user.uid).contains("topic/food")));

        // a kept section offers no Add
        pickSubsection(section, "Travel");
        assertEquals("topic/travel", Screens.find(section.getWindow().getDecorView(), SectionView.class).get(0).section.getSectionId());
        assertNull(shown(section, R.id.section_add));
    }

    /**
     * Taps the section screen's title and the subsection with this title in the list it opens; the
     * section screen, paused meanwhile, gets the result and resumes, as Android does.
     */
    static void pickSubsection(Activity section, String title) throws Exception {
        // The title tap starts the picker for a result, which Robolectric records instead of
        // running.
        shown(section, R.id.section_title_layout).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(section).getNextStartedActivityForResult();
        // A bare Instrumentation calls pause and resume on the section screen directly.
        Instrumentation system = new Instrumentation();
        system.callActivityOnPause(section);
        SubsectionActivity subsections = (SubsectionActivity) AppRunner.start(picker.intent);
        ListView list = (ListView) subsections.findViewById(R.id.subsection_list);
        // Waits for more than one row to load, then runs 200 ms so the rows are laid out.
        assertTrue(AppRunner.runUntil(10000, () -> list.getCount() > 1));
        AppRunner.run(200);
        // The title must be in the list, because the scan stops only on a match.
        int row = 0;
        while (!title.equals(((FolderItem) list.getItemAtPosition(row)).getTitle())) {
            row++;
        }
        list.performItemClick(list.getChildAt(row - list.getFirstVisiblePosition()), row, row);
        assertTrue(subsections.isFinishing());
        // The picker's result is delivered before the section is resumed, in the same order
        // Android uses.
        shadowOf(section).receiveResult(picker.intent, shadowOf(subsections).getResultCode(), shadowOf(subsections).getResultIntent());
        system.callActivityOnResume(section);
        // The half-second run lets the section load the picked subsection before the caller checks
        // it.
        AppRunner.run(500);
    }

    /** The settings screen, opened by the table of contents' settings button. */
    static Activity settings() throws ClassNotFoundException {
        return AppRunner.tap(AppRunner.tocBar(AppRunner.launchToContents()).findViewById(AppIds.toc_settings));
    }

    /**
     * Scans every view under the window's decor and returns the first with this id that isShown,
     * so a view that is present but hidden counts as absent; returns null if none matches.
     */
    static View shown(Activity activity, int id) {
        for (View view : Screens.find(activity.getWindow().getDecorView(), View.class)) {
            if (view.getId() == id && view.isShown()) {
                return view;
            }
        }
        return null;
    }

    /** Scrolls the screen's list to the row with this title and taps it; returns the row. */
    static View tapRow(Activity screen, String title) {
        // Only the first ListView found on the screen is searched; the 200 ms run lets it lay out.
        ListView rows = Screens.find(screen.getWindow().getDecorView(), ListView.class).get(0);
        AppRunner.run(200);
        for (int position = 0; position < rows.getCount(); position++) {
            // Each position is selected and given 20 ms so its row exists as a child. For example,
            // position 12 with first visible position 9 is child 3.
            rows.setSelection(position);
            AppRunner.run(20);
            View row = rows.getChildAt(position - rows.getFirstVisiblePosition());
            for (TextTarget text : Screens.find(row, TextTarget.class)) {
                if (title.contentEquals(text.getText())) {
                    // After the click the child is fetched again, returning whatever view the list
                    // now binds to that position.
                    rows.performItemClick(row, position, position);
                    AppRunner.run(200);
                    return rows.getChildAt(position - rows.getFirstVisiblePosition());
                }
            }
        }
        // Fails the test if no row's text matches the title.
        throw new AssertionError("no row " + title);
    }

    /**
     * The row must start a screen; this returns the intent recorded for that start.
     */
    static Intent startedBy(Activity screen, String row) {
        tapRow(screen, row);
        return AppRunner.nextStarted();
    }

    static void tapDialogItem(String text) {
        // The item's parent is taken as the dialog's list, and its position is looked up from the
        // item view.
        View item = AppRunner.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        ListView items = (ListView) item.getParent();
        items.performItemClick(item, items.getPositionForView(item), 0);
        AppRunner.run(200);
    }

    /** The back key, pressed and let go. */
    static void pressBack(Activity screen) {
        // Both halves of the key press are sent, since a screen may act on the key going up; the
        // 300 ms run lets finishing and any dialogs settle.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AppRunner.run(300);
    }
}
