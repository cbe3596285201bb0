/*
 * Lists the subsections of one service, named by the `service_name` extra, inside a `ViewFlipper`
 * whose first page is a list backed by `SectionAdapter`. `onCreate` finishes when the extras or
 * that name are missing. Otherwise it builds the list page, remembers the account's screen name
 * and loads the first page through `loadItems`. `onResume` compares the current screen name with
 * the remembered one and rebinds the prompt and reloads when it differs. Back steps through
 * flipper pages and closes the activity only from the first.
 */
package flipboard.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.ViewFlipper;

import flipboard.app.AnimRes;
import flipboard.app.AppIds;
import flipboard.app.LayoutRes;
import flipboard.gui.ServicePromptView;
import flipboard.model.ConfigService;
import flipboard.service.Account;
import flipboard.service.FlipboardManager;
import flipboard.service.UserSession;

import java.util.ArrayList;

public class SubsectionActivity extends FlipboardActivity {

    // Service for which this activity show subsections.
    private String serviceName = null;
    // Name of the currently logged in account of the specified servicename.
    private String accountName = null;

    private SectionAdapter adapter;

    private UserSession userSession;
    ConfigService section;
    ServicePromptView servicePrompt;
    ViewFlipper viewFlipper;

    public static String serviceNameExtra = "service_name";

    String sectionId = "";
    public static String sectionIdExtra = "section_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // In both early-exit branches `super.onCreate` runs before `finish()`. On the normal path
        // it runs last, after the views are built.
        Bundle b = getIntent().getExtras();
        if (b == null) {
            super.onCreate(savedInstanceState);
            finish();
        } else {
            serviceName = b.getString(SubsectionActivity.serviceNameExtra);
            if (serviceName == null) {
                super.onCreate(savedInstanceState);
                finish();
            } else {
                // This can be null when the extra is absent, replacing the `""` default.
                sectionId = b.getString(SubsectionActivity.sectionIdExtra);

                setContentView(View.inflate(this, LayoutRes.subsection, null));

                servicePrompt = (ServicePromptView) findViewById(AppIds.service_prompt);
                servicePrompt.bind(serviceName, true);

                // With no account, `accountName` stays null, which `onResume` takes as the
                // starting value.
                Account account = FlipboardManager.instance.getUser().findAccount(serviceName);
                if (account != null) {
                    accountName = account.getScreenName();
                }

                viewFlipper = (ViewFlipper) findViewById(AppIds.view_flipper);
                final View sectionsView = View.inflate(this, LayoutRes.subsection_list, null);

                // The adapter starts empty and also acts as the list's item click listener.
                adapter = new SectionAdapter(this, new ArrayList<>());
                final ListView feedList = (ListView) sectionsView.findViewById(AppIds.subsection_list);
                feedList.setAdapter(adapter);
                // The `ListView` shows this empty view while the adapter has no rows.
                feedList.setEmptyView(sectionsView.findViewById(AppIds.empty_view));
                feedList.setOnItemClickListener(adapter);
                viewFlipper.addView(sectionsView);

                userSession = FlipboardManager.instance.getUser();

                section = FlipboardManager.instance.getConfigService(String.valueOf(serviceName));

                // A null `after` asks for the first page.
                loadItems(adapter, null, sectionsView.findViewById(AppIds.empty_view));

                super.onCreate(savedInstanceState);
            }
        }
    }

    public void onAddSectionClicked(View v) {
    }

    /**
     * `after` is the paging position passed to `fetchPage`, with null meaning the start.
     * `LoadCallback` receives the adapter to fill and the empty view.
     */
    final void loadItems(final SectionAdapter adapter, String after, final View emptyView) {
        FlipboardManager.instance.getSelf().fetchPage(userSession, section, after, new LoadCallback(this, emptyView, adapter));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The default is the old name, so if the account is no longer found the name is treated as
        // unchanged and no reload happens.
        String newAccountName = accountName;
        Account updatedAccount = FlipboardManager.instance.getUser().findAccount(serviceName);
        if (updatedAccount != null) {
            newAccountName = updatedAccount.getScreenName();
        }

        // If the username has changed, refresh the serviceprompt and subsection list.
        boolean hasAccountChanged = accountName == null ? newAccountName != null : !accountName.equals(newAccountName);
        // Null to "alice" counts as a change. "alice" to "alice" does not, and neither does any
        // name to a missing account, because of the default above.
        if (hasAccountChanged) {
            servicePrompt.bind(serviceName, true);
            adapter.clear();
            // The empty view handed to `loadItems` comes from a freshly inflated layout that is
            // not added to the flipper.
            View sectionsView = View.inflate(this, LayoutRes.subsection_list, null);
            loadItems(adapter, null, sectionsView.findViewById(AppIds.empty_view));
        }

        // The name is stored after the comparison so the next resume compares against it.
        accountName = newAccountName;

    }

    /* (non-Javadoc)
     * @see android.app.Activity#onBackPressed()
     * Triggers when the back button is pressed.
     */
    @Override
    public void onBackPressed() {
        // If the current view is the first, the back button should just close the activity.
        if (viewFlipper.getCurrentView() == viewFlipper.getChildAt(0)) {
            super.onBackPressed();
        } else {
            // Get current view.
            View currentView = viewFlipper.getCurrentView();
            // Set animation that plays when the current screen is replace with the previous.
            viewFlipper.setInAnimation(this, AnimRes.back_enter);
            // Set animation that plays when the current screen is removed.
            viewFlipper.setOutAnimation(this, AnimRes.back_exit);
            // Show the previous screen.
            viewFlipper.showPrevious();
            // Remove the screen that used to be current.
            viewFlipper.removeView(currentView);

        }
    }

    /**
     * `finish()` comes first so that the transition set by `afterBackPressed()` applies to this
     * exit.
     */
    public void clickedOutside(View v) {
        finish();
        afterBackPressed();
    }

    @Override
    protected final void afterBackPressed() {
        // An enter animation of 0 means no animation for the screen behind. Only the closing exit
        // animation plays.
        overridePendingTransition(0, AnimRes.close_exit);
    }

}
