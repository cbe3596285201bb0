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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import flipboard.app.AppRunner;
import flipboard.app.R;
import flipboard.app.ServerApplication;
import flipboard.gui.Screens;
import flipboard.gui.actionbar.ActionMenu;
import flipboard.model.FeedItem;
import flipboard.model.Metadata;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;

/**
 * The item menus of an opened item: the action bar's overflow (flag, read later, mark unread) and
 * the author options (follow, mute), each reaching the server or the user's state.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServerApplication.class)
public class ItemMenuTest {

    static DetailActivity openItem(Section section, String itemId) throws Exception {
        FeedItem item = section.findItem(itemId);
        DetailActivity detail = (DetailActivity) AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class)
                .putExtra("sid", section.getSectionIdAlias()).putExtra("extra_current_item", item.getBoxedId()));
        AppRunner.run(300);
        return detail;
    }

    /** Clicks the overflow entry with the given title, as the action bar's overflow list does. */
    static void choose(DetailActivity screen, int title) {
        ActionMenu menu = screen.getFLActionBar().getMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (screen.getString(title).contentEquals(menu.getItemAt(i).getTitle())) {
                assertTrue(screen.onMenuItemSelected(0, menu.getItemAt(i)));
                AppRunner.run(200);
                return;
            }
        }
        throw new AssertionError("no menu entry " + screen.getString(title));
    }

    static void confirm() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.run(200);
    }

    static String feed(String uid, String sid) throws Exception {
        return SignInScreensTest.serverRequest("/v1/users/updateFeed/" + uid + "?sections=" + sid);
    }

    @Test
    public void flagMarkUnreadAndReadLaterReachTheServer() throws Exception {
        Section section = Screens.fetchedSection("topic/science", "Science", "topic");
        String uid = FlipboardManager.instance.getUser().uid;

        // flag: the item is gone from the user's feed
        DetailActivity screen = openItem(section, "science-post-1");
        choose(screen, R.string.overflow_item_section_action);
        confirm();
        assertTrue(AppRunner.runUntil(5000, () -> {
            try {
                return !feed(uid, "topic/science").contains("\"science-post-1\"");
            } catch (Exception e) {
                return false;
            }
        }));

        // mark unread, on an item read elsewhere whose content is loaded here
        SignInScreensTest.serverRequest("/v1/social/read/" + uid + "?oid=science-post-2");
        FeedItem read = section.findItem("science-post-2");
        read.hasContent = read.canSave = read.contentLoaded = true;
        screen = openItem(section, "science-post-2");
        choose(screen, R.string.overflow_content_action);
        assertFalse(read.read);
        assertTrue(AppRunner.runUntil(5000, () -> {
            try {
                String lines = feed(uid, "topic/science");
                return !lines.substring(lines.indexOf("\"science-post-2\"")).split("\n")[0].contains("\"read\":true");
            } catch (Exception e) {
                return false;
            }
        }));

        // read later without a read-later account: the user connects one, then the item is saved
        SignInScreensTest.serverPost("/v1/users/services/" + uid + "?loginService=pinreader", "username=reader&password=secret99");
        FlipboardManager.instance.getUser().fetchUpdates((Runnable) null);
        assertTrue(AppRunner.runUntil(5000, () -> FlipboardManager.instance.getUser().hasAccount("pinreader")));
        screen = openItem(section, "science-image-1");
        choose(screen, R.string.overflow_section_action);
        confirm();
        Intent readLater = AppRunner.nextStarted();
        assertEquals(ReadLaterActivity.class.getName(), readLater.getComponent().getClassName());
        ReadLaterActivity chooser = (ReadLaterActivity) AppRunner.start(readLater);
        android.widget.ListView services = (android.widget.ListView) chooser.findViewById(R.id.list);
        AppRunner.run(200);
        services.performItemClick(services.getChildAt(0), 0, 0);
        assertTrue(chooser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        shadowOf(screen).receiveResult(readLater, Activity.RESULT_OK, null);
        assertTrue(AppRunner.runUntil(5000, () -> {
            String done = ServerApplication.server.getFollowsAndSaved(uid);
            return done != null && done.contains("/article/science-image-1");
        }));
    }

    @Test
    public void authorOptionsFollowAndMute() throws Exception {
        Section section = Screens.fetchedSection("topic/science", "Science", "topic");
        String uid = FlipboardManager.instance.getUser().uid;
        ServiceLoginActivity login = SignInScreensTest.open(ServiceLoginActivity.class, new Intent().putExtra("service", "chirper"));
        SignInScreensTest.type(login, R.id.username, "follower");
        SignInScreensTest.type(login, R.id.password, "secret99");
        login.findViewById(R.id.login_button).performClick();
        assertTrue(AppRunner.runUntil(10000, () -> FlipboardManager.instance.getUser().hasAccount("chirper")));

        // the author of a chirper post, as the item's social bar offers it
        Metadata author = new Metadata();
        author.socialKey = "chirper";
        author.displayName = "Ada Fernwood";
        author.username = "adafern";
        author.userId = "c100";
        DetailActivity screen = openItem(section, "science-post-1");
        screen.showAuthorOptions(author, null);
        AppRunner.run(200);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        AppRunner.run(200);
        confirm();
        assertTrue(AppRunner.runUntil(5000, () -> ServerApplication.server.getFollowsAndSaved(uid).contains("\"c100\"")));

        FeedItem post = new FeedItem();
        post.type = "status";
        post.socialKey = "chirper";
        post.authorUsername = "adafern";
        post.authorDisplayName = "Ada Fernwood";
        assertFalse(FlipboardManager.instance.getUser().shouldHideItem(post, "chirper"));
        screen.showAuthorOptions(author, null);
        AppRunner.run(200);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        AppRunner.run(200);
        confirm();
        assertTrue(FlipboardManager.instance.getUser().shouldHideItem(post, "chirper"));
    }
}
