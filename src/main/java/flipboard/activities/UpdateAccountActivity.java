/*
 * Shows the user's Flipboard account, with its title, a settings row whose `LoginClickListener`
 * handles taps, and a "more" action that opens a help link. A "configure" usage event tagged as an
 * update to the flipboard service is created in `onCreate` and sent in `onDestroy`.
 */
package flipboard.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import flipboard.app.AppIds;
import flipboard.app.LayoutRes;
import flipboard.gui.actionbar.FLActionBar;
import flipboard.io.UsageEvent;
import flipboard.service.Account;
import flipboard.util.AndroidUtil;
import flipboard.util.Log;

/**
 * An activity that updates the logged-in user's Flipboard account.
 */
public class UpdateAccountActivity extends ChooseAvatarActivity {

    Log updateLog = Log.getLog("update account");
    TextView accountNameView;

    private UsageEvent configureEvent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!isFinishing()) {
            setContentView(LayoutRes.update_account);
            FLActionBar actionBar = (FLActionBar) findViewById(AppIds.action_bar);
            actionBar.showBackButton(true, true);

            configureEvent = new UsageEvent("configure");
            configureEvent.put("serviceAction", "update");
            configureEvent.put("service", "flipboard");

            // The account is looked up by the fixed service name "flipboard".
            Account account = flipboardManager.getUser().findAccount("flipboard");

            accountNameView = (TextView) findViewById(AppIds.account_name);
            // A null title is shown as an empty string.
            accountNameView.setText(account.getTitle() == null ? "" : account.getTitle());

            View settings = findViewById(AppIds.account_settings);
            settings.setOnClickListener(new LoginClickListener(this));

        }
    }

    public void more(View view) {
        final String helpUrl = flipboardManager.getUserSettings().helpUrl;

        // With no help URL configured, "more" does nothing. Otherwise the URL is resolved through
        // the manager before it is opened.
        if (helpUrl != null) {
            final String helpLink = flipboardManager.resolveUrl(helpUrl);
            AndroidUtil.openUrl(this, helpLink);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (configureEvent != null) {
            // The duration comes from the base class's `activeTime` rather than from the event's
            // own start time.
            configureEvent.duration = activeTime;
            configureEvent.send();
        }
    }

}
