package flipboard.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import flipboard.app.AppRunner;
import flipboard.app.R;
import flipboard.app.ServerApplication;
import flipboard.gui.TextTarget;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;

/** Settings and the smaller screens, opened as their callers open them, each doing its main action. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServerApplication.class)
public class OtherScreensTest {

    static void clickRow(ListView list, int position) {
        AppRunner.run(200);
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
        AppRunner.run(200);
    }

    @Test
    public void settingsChangeAPrefTheAppReads() {
        SettingsActivity screen = SignInScreensTest.open(SettingsActivity.class, new Intent());
        assertNotNull(screen.getFLActionBar());
        FeedItem status = new FeedItem();
        status.type = "status";
        assertFalse(FlipboardManager.instance.getUser().shouldHideItem(status, "topic/science"));
        ListView rows = (ListView) screen.findViewById(R.id.list);
        AppRunner.run(200);
        int row = 0;
        while (!"Show status updates".equals(((TextTarget) rows.getChildAt(row).findViewById(R.id.settingTitle)).getText().toString())) {
            row++;
        }
        clickRow(rows, row);
        assertEquals("Off", ((TextTarget) rows.getChildAt(row).findViewById(R.id.settingValue)).getText().toString());
        assertTrue(FlipboardManager.instance.getUser().shouldHideItem(status, "topic/science"));
    }

    @Test
    public void subsectionPickReturnsTheSection() {
        // a section screen's subsection button starts it for a result (20023)
        SubsectionActivity screen = SignInScreensTest.open(SubsectionActivity.class, new Intent()
                .putExtra(SubsectionActivity.serviceNameExtra, "topic").putExtra(SubsectionActivity.sectionIdExtra, "topic/science"));
        ListView list = (ListView) screen.findViewById(R.id.subsection_list);
        assertTrue(AppRunner.runUntil(10000, () -> list.getCount() > 1));
        clickRow(list, 1);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("topic/travel", shadowOf(screen).getResultIntent().getStringExtra("sid"));
    }

    @Test
    public void updateAccountChangesTheNameOnTheServer() throws Exception {
        String uid = ComposeScreenTest.signIn("renamer");
        // the settings screen's account row starts it
        UpdateAccountActivity screen = SignInScreensTest.open(UpdateAccountActivity.class, new Intent());
        assertNotNull(screen.getFLActionBar());
        screen.accountNameView.setText("Renamed Reader");
        screen.findViewById(R.id.account_settings).performClick();
        assertTrue(AppRunner.runUntil(10000, screen::isFinishing));
        assertTrue(SignInScreensTest.serverRequest("/v1/flipboard/userInfo/" + uid).contains("Renamed Reader"));
    }

    @Test
    public void cacheSizeIsSavedOnLeaving() {
        CacheConfigActivity screen = SignInScreensTest.open(CacheConfigActivity.class, new Intent());
        assertNotNull(screen.getFLActionBar());
        ListView rows = (ListView) ((android.view.ViewGroup) screen.getFLActionBar().getParent()).getChildAt(1);
        clickRow(rows, 2);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(3);
        AppRunner.run(200);
        screen.onBackPressed();
        AppRunner.run(200);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.run(200);
        assertEquals("128MB", FlipboardManager.instance.prefs.getString("cache_size", null));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void reportIssueSendsTheReport() {
        // the item menu's report entry starts it with the item's details
        android.content.pm.ResolveInfo chooserApp = new android.content.pm.ResolveInfo();
        chooserApp.activityInfo = new android.content.pm.ActivityInfo();
        chooserApp.activityInfo.packageName = "android";
        chooserApp.activityInfo.name = "ChooserActivity";
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_CHOOSER), chooserApp);
        ReportIssueActivity screen = SignInScreensTest.open(ReportIssueActivity.class, new Intent().putExtra("feed_id", "topic/science"));
        assertNotNull(screen.getFLActionBar());
        assertFalse(screen.sendButton.isEnabled());
        screen.summaryField.setText("Pictures do not load");
        screen.sendButton.performClick();
        Intent chooser = AppRunner.nextStarted();
        Intent report = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("[bug] Pictures do not load", report.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(report.getStringExtra(Intent.EXTRA_TEXT).contains("feed_id: topic/science"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void chooseAccountReturnsTheAccount() throws Exception {
        ComposeScreenTest.signIn("chooser");
        // the compose screen's account label starts it for a result
        String key = FlipboardManager.instance.getUser().findAccount("flipboard").getAccountKey();
        ChooseAccountActivity screen = SignInScreensTest.open(ChooseAccountActivity.class,
                new Intent().putExtra("flipboard.extra.selectedAccount", key));
        ListView accounts = (ListView) screen.findViewById(R.id.accountList);
        assertTrue(accounts.getCount() > 1);
        screen.onBackPressed();
        AppRunner.run(200);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(key, shadowOf(screen).getResultIntent().getStringExtra("flipboard.extra.selectedAccount"));
    }

    @Test
    public void audioPlayerOpens() {
        // a section's audio menu entry starts the player for a result (101)
        AudioPlayerActivity player = SignInScreensTest.open(AudioPlayerActivity.class, new Intent());
        assertFalse(player.isFinishing());
        assertNotNull(player.getFLActionBar());
        assertTrue(player.playPauseButton.isShown());
    }

    @Test
    public void contentGuideSwitchesEdition() {
        FlipboardManager manager = FlipboardManager.instance;
        assertTrue(AppRunner.runUntil(10000, () -> manager.contentGuideLanguages != null));
        // the settings screen's content guide row starts it
        assertTrue(AppRunner.runUntil(10000, () -> manager.loadResource("config.json", null).isLoaded()));
        org.robolectric.android.controller.ActivityController<SwitchContentGuideActivity> controller = org.robolectric.Robolectric
                .buildActivity(SwitchContentGuideActivity.class, new Intent(RuntimeEnvironment.getApplication(), SwitchContentGuideActivity.class)).setup();
        SwitchContentGuideActivity screen = controller.get();
        assertNotNull(screen.getFLActionBar());
        ListView editions = (ListView) screen.findViewById(R.id.content_guide_list);
        clickRow(editions, 1);
        assertTrue(((android.widget.CheckedTextView) editions.getChildAt(1)).isChecked());
        controller.pause();
        assertTrue(AppRunner.runUntil(10000, screen::isFinishing));
        assertEquals(1, shadowOf(screen).getResultCode());
        assertEquals("de", manager.prefs.getString("content_guide_language", null));
    }
}
