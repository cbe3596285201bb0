package flipboard.gui;

import static flipboard.gui.ContentDrawerTest.button;
import static flipboard.gui.ContentDrawerTest.keeps;
import static flipboard.gui.ContentDrawerTest.list;
import static flipboard.gui.ContentDrawerTest.openDrawer;
import static flipboard.gui.ContentDrawerTest.row;
import static flipboard.gui.ContentDrawerTest.serverState;
import static flipboard.gui.ContentDrawerTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import flipboard.activities.ServiceLoginActivity;
import flipboard.app.AppRunner;
import flipboard.app.R;
import flipboard.app.ServerApplication;
import flipboard.service.FlipboardManager;
import flipboard.service.UserSession;

/**
 * The phone's content drawer changes what the reader keeps: a row of the guide's Topics folder adds
 * its section and a folder in it opens a section; each Back shows the page before; the reader signs
 * in to a service from the drawer's accounts; in edit mode a section is removed, and removing the
 * service's section, once confirmed, removes the account, in the app and on the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServerApplication.class)
public class ContentDrawerEditTest {

    @Test
    public void addsFromTheGuideThenEditsAndRemovesAnAccount() throws Exception {
        Activity toc = AppRunner.launchToContents("Food");
        UserSession user = FlipboardManager.instance.getUser();

        Activity drawer = openDrawer(toc);
        tapRow(drawer, "Content guide");
        tapRow(drawer, "Topics");
        assertTrue(AppRunner.runUntil(5000, () -> row(list(drawer), "More ideas") >= 0));
        assertNull("a kept section has no add button", button(drawer, "Music", R.id.drawer_row_add));
        button(drawer, "Design", R.id.drawer_row_add).performClick();
        assertTrue(AppRunner.runUntil(3000, () -> keeps("topic/design")));
        tapRow(drawer, "More ideas");
        assertTrue(AppRunner.runUntil(5000, () -> row(list(drawer), "Kitchens") >= 0));
        assertEquals("topic/food", tapRow(drawer, "Kitchens").getStringExtra("sid"));

        // each Back shows the page before, also after a page was left
        Activity accounts = openDrawer(toc);
        tapRow(accounts, "Accounts");
        accounts.onBackPressed();
        for (String page : new String[]{"Content guide", "Topics", "More ideas"}) {
            assertTrue(AppRunner.runUntil(5000, () -> row(list(accounts), page) >= 0));
            tapRow(accounts, page);
        }
        for (String before : new String[]{"More ideas", "Topics", "Accounts"}) {
            accounts.onBackPressed();
            assertTrue(before, row(list(accounts), before) >= 0);
        }

        // signed in to a service from the drawer's accounts
        tapRow(accounts, "Accounts");
        Intent signIn = tapRow(accounts, "Chirper");
        assertEquals(ServiceLoginActivity.class.getName(), signIn.getComponent().getClassName());
        Activity login = AppRunner.start(signIn);
        String name = "drawer" + System.nanoTime() % 100000;
        ((EditText) login.findViewById(R.id.username)).setText(name);
        ((EditText) login.findViewById(R.id.password)).setText("secret1");
        login.findViewById(R.id.login_button).performClick();
        assertTrue(AppRunner.runUntil(10000, () -> user.findAccount("chirper") != null && keeps("chirper")));
        assertTrue(AppRunner.server("/v1/flipboard/userInfo/" + user.uid).contains(name));

        // edit mode: Food is removed; the service's section asks, then removes the account
        Activity edit = openDrawer(toc);
        tapRow(edit, "Your sections");
        ContentDrawerView page = (ContentDrawerView) ((ViewFlipper) edit.findViewById(R.id.drawer_flipper)).getCurrentView();
        assertNull(button(edit, "Food", R.id.drawer_row_remove));
        page.actionButton.performClick();
        assertEquals(edit.getString(R.string.DONE), page.actionButton.getText().toString());
        button(edit, "Food", R.id.drawer_row_remove).performClick();
        assertFalse(keeps("topic/food"));
        assertEquals(-1, row(list(edit), "Food"));
        button(edit, "Chirper", R.id.drawer_row_remove).performClick();
        AppRunner.run(300);
        DialogFragment confirm = (DialogFragment) ((FragmentActivity) edit).getSupportFragmentManager().findFragmentByTag("remove_account");
        ((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppRunner.runUntil(5000, () -> user.findAccount("chirper") == null));
        assertFalse(keeps("chirper"));
        page.actionButton.performClick();
        assertEquals(edit.getString(R.string.EDIT), page.actionButton.getText().toString());
        assertTrue(AppRunner.runUntil(10000, () -> !AppRunner.server("/v1/flipboard/userInfo/" + user.uid).contains(name)));
        assertTrue(AppRunner.runUntil(10000, () -> !serverState(user.uid).contains("topic/food") && serverState(user.uid).contains("topic/design")));
    }
}
