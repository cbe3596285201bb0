/*
 * On first run, the user picks categories and the app then builds the first set of sections.
 * onCreate loads the first-launch config, or reuses what was retained across a configuration
 * change, and preselects flagged categories in a FirstRunFlipView. Tapping a tile toggles it in
 * selectedCategories. doneSelecting checks the network and the config state, then hands off to
 * FirstRunBuildRunnable, polling every 500 ms while the config is still loading. buildFlipboard
 * adds sections and starts a FeedUpdateTask, and retainedState counts the loads it expects, so
 * showPendingDialogs can bring back the spinner. Signing in through LoginActivity jumps straight
 * to TOCActivity.
 */
package flipboard.activities;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import flipboard.app.AppIds;
import flipboard.app.StringIds;
import flipboard.gui.MessageToast;
import flipboard.gui.dialog.DialogBuilder;
import flipboard.gui.dialog.FLProgressDialog;
import flipboard.gui.firstrun.FirstRunFlipView;
import flipboard.gui.firstrun.SelectCategoriesGrid;
import flipboard.io.AnalyticsService;
import flipboard.io.Connectivity;
import flipboard.io.UsageEvent;
import flipboard.model.CategoryGroup;
import flipboard.model.CategoryInfo;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.FeedUpdateTask;
import flipboard.service.UserSession;
import flipboard.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class FirstRunActivity extends FlipboardActivity {
    /**
     * Set of CategoryInfo; the grid's buttons are enabled only while it is non-empty.
     */
    Set selectedCategories;
    CategoryGroup firstLaunchConfig;
    /**
     * elapsedRealtime taken when a build starts.
     */
    long startTime;
    /**
     * Observer that counts expected and completed section loads; it survives configuration changes
     * through onRetainCustomNonConfigurationInstance.
     */
    FirstRunTocObserver retainedState;
    /**
     * Sections in the order they were added; only the first two are fetched right away.
     */
    List selectedSections;
    /**
     * Dialog id used with showDialog and removeDialog for the loading spinner.
     */
    public static int dialogId = 1025;
    private FirstRunFlipView categoryGrid;
    private UsageEvent navigationTracker;

    public FirstRunActivity() {
        this.selectedSections = new ArrayList();
    }

    // Adds the chosen categories, the default sections and the recommended sections, then fetches the first ones.
    void buildFlipboard() {
        // Counts the sections fetched in the final loop, at most two.
        int i = 0;
        UserSession user = flipboardManager.getUser();
        this.startTime = SystemClock.elapsedRealtime();
        UsageEvent.logEvent("CategorySelector Done", "numSelections", Integer.valueOf(this.selectedCategories.size()));
        ArrayList sections = new ArrayList();
        // Null when the user settings have no category map; addRecommendedSections skips a null
        // list.
        List recommendedCategories = this.buildRecommendedCategories();
        // Recommendations placed "first" are added before any chosen category.
        addRecommendedSections(user, sections, recommendedCategories, "first");
        int addedCount = 0;
        // Walks the config order, not the tap order. When the second chosen section is added, the
        // service sections and "middle" recommendations go in right after it.
        for (CategoryInfo category : this.firstLaunchConfig.categories) {
            if (this.selectedCategories.contains(category)) {
                Section section = user.addSection(new Section(category, this.localizeCategory(category.title)), true);
                this.selectedSections.add(section);
                addedCount++;
                if (addedCount == 2) {
                    this.addServiceSections(user, this.firstLaunchConfig.defaultSections);
                    addRecommendedSections(user, sections, recommendedCategories, "middle");
                }
            }
        }
        for (CategoryInfo category : this.firstLaunchConfig.defaultSections) {
            // Categories backed by a service are skipped here; addServiceSections adds those as
            // hidden sections.
            if (!flipboardManager.hasService(category.remoteId)) {
                Section section = user.addSection(new Section(category, this.localizeCategory(category.title)), false);
                // Relies on Section equality to avoid listing a chosen category twice.
                if (!this.selectedSections.contains(section)) {
                    this.selectedSections.add(section);
                    // Fires only if the first loop stopped below two, so service sections are
                    // added at most once.
                    if (++addedCount == 2) {
                        this.addServiceSections(user, this.firstLaunchConfig.defaultSections);
                    }
                }
            }
        }
        // A null placement adds every remaining recommendation at the end.
        addRecommendedSections(user, sections, recommendedCategories, null);
        for (Section section : (List<Section>) this.selectedSections) {
            section.setNeedsRefresh(true);
        }
        FeedUpdateTask fetcher = flipboardManager.getSelf().createFeedUpdateTask(user);
        // Cover stories are always loaded, giving expected 1; each of up to two selected sections
        // adds one more. With three selected, expected ends at 3.
        user.getCoverStories().addObserver(this.retainedState);
        fetcher.loadSection(user.getCoverStories());
        this.retainedState.expected = 1;
        for (; i < 2 && i < this.selectedSections.size(); i++) {
            Section section = (Section) this.selectedSections.get(i);
            fetcher.loadSection(section);
            section.addObserver(this.retainedState);
            this.retainedState.expected++;
        }
        // The user is saved before the fetcher starts.
        user.save();
        fetcher.setCoverSections(this.selectedSections);
        fetcher.setListener(new FirstRunCompleteCallback(this));
        fetcher.start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!this.isFinishing()) {
            this.swipeBackEnabled = false;
            // After a configuration change, the retained choices are kept instead of reloading the
            // config.
            FirstRunBuildParams buildParams = (FirstRunBuildParams) this.getLastCustomNonConfigurationInstance();
            if (buildParams != null) {
                this.selectedCategories = buildParams.selected;
                this.firstLaunchConfig = buildParams.config;
                this.retainedState = buildParams.observer;
            } else {
                try {
                    this.firstLaunchConfig = FlipboardManager.instance.loadFirstLaunchSections();
                } catch (IOException e) {
                    // Without the config there is nothing to pick from, so the screen closes.
                    Log.main.warning("Exception loading first launch config, can't create a new flipboard now");
                    this.finish();
                    return;
                }

                this.selectedCategories = new HashSet();
                Iterator iterator = this.firstLaunchConfig.categories.iterator();
                while (iterator.hasNext()) {
                    CategoryInfo categoryInfo = (CategoryInfo) iterator.next();
                    // Categories flagged preselected start out selected.
                    if (categoryInfo.preselected) {
                        this.selectedCategories.add(categoryInfo);
                    }
                }

                // Only for a signed-in, non-anonymous user on a fresh start.
                if (!flipboardManager.getUser().isAnonymous()) {
                    flipboardManager.resetDefaultSection();
                }
            }

            this.categoryGrid = new FirstRunFlipView(this);
            this.categoryGrid.setCategories(this.firstLaunchConfig, this.selectedCategories);
            // Restores the flip page saved in onSaveInstanceState.
            if (savedInstanceState != null) {
                int index = savedInstanceState.getInt("flip_position");
                this.categoryGrid.onPageSelected(index);
            }

            this.setContentView(this.categoryGrid);
            this.categoryGrid.setButtonsEnabled(this.selectedCategories.size() > 0);
            AnalyticsService.trackLaunch(this.getIntent());
        }
    }

    @Override
    protected void onResume() {
        boolean displaySmartLinkMessage = false;
        // A new tracker on each resume; onPause submits it with its duration.
        this.navigationTracker = new UsageEvent("navigation");
        this.navigationTracker.set("type", "firstRun");
        super.onResume();
        if (this.categoryGrid.isFirstPage()) {
            UsageEvent.logEvent("FirstRun ViewCinemagraph");
        }

        // The one-shot flag is removed before the message shows, so it appears once. Pending
        // dialogs wait while it is up.
        if (flipboardManager.prefs.getBoolean("show_firstlaunch_smartlink_message", false)) {
            flipboardManager.prefs.edit().remove("show_firstlaunch_smartlink_message").commit();
            DialogBuilder smartLinkMessage = new DialogBuilder();
            smartLinkMessage.setTitleRes(StringIds.smartlink_title);
            smartLinkMessage.setPositiveButtonRes(StringIds.smartlink_button);
            smartLinkMessage.setMessageRes(StringIds.smartlink_message);
            smartLinkMessage.makeNotCancelable();
            smartLinkMessage.setListener(new FirstRunDialogCallback(this));
            smartLinkMessage.show(this.getSupportFragmentManager(), "smartlink_message");
            displaySmartLinkMessage = true;
        }

        if (!displaySmartLinkMessage) {
            this.showPendingDialogs();
        }
    }

    @Override
    protected void onPause() {
        if (this.navigationTracker != null) {
            UsageEvent usageEvent = this.navigationTracker;
            long currentTime = System.currentTimeMillis();
            // Milliseconds from the event's startTime to now.
            usageEvent.duration = currentTime - usageEvent.startTime;
            this.navigationTracker.submit();
        }

        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Read back as "flip_position" in onCreate.
        outState.putInt("flip_position", this.categoryGrid.getCurrentPage());
    }

    @Override
    public final Object onRetainCustomNonConfigurationInstance() {
        // Returned later by getLastCustomNonConfigurationInstance in onCreate.
        return new FirstRunBuildParams(this, this.selectedCategories, this.firstLaunchConfig, this.retainedState);
    }

    @Override
    protected final boolean requiresConfigLoad() {
        // This screen runs before the config loads; doneSelecting deals with the config state
        // itself.
        return false;
    }

    public void onGetStartedClicked(View v) {
        FlipboardManager.instance.savedState = null;
        UsageEvent.logEvent("FirstRun TapGetStarted");
        this.categoryGrid.flipNext();
    }

    public void onSignInClicked(View v) {
        FlipboardManager.instance.savedState = null;
        UsageEvent.logEvent("FirstRun TapSignIn");
        Intent intent = new Intent(this, LoginActivity.class);
        // Request code 1. onActivityResult finishes on RESULT_SIGNED_IN whatever the request code.
        this.startActivityForResult(intent, 1);
    }

    public void doneSelecting(View v) {
        FirstRunBuildRunnable firstRunBuildRunnable;
        // Each press starts a new load count, replacing any retained observer.
        this.retainedState = new FirstRunTocObserver(this, (byte) 0);
        // Posted before the checks; each branch that stops early calls removeDialog(dialogId).
        flipboardManager.postToMain(new FirstRunShowDialogRunnable(this));
        if (!Connectivity.instance.isConnected()) {
            MessageToast.showMessage(this, this.getString(StringIds.first_run_no_network_message));
            this.removeDialog(dialogId);
        } else {
            assert this.selectedCategories.size() > 0;

            if (this.selectedCategories.size() <= 0) {
                this.removeDialog(dialogId);
            } else if (!flipboardManager.isConfigLoaded() && flipboardManager.hasConfigLoadFailed()) {
                this.removeDialog(dialogId);
                this.showNextStep();
            } else {
                firstRunBuildRunnable = new FirstRunBuildRunnable(this);
                if (!flipboardManager.isConfigLoaded()) {
                    // The config is still pending: FirstRunPollTask runs on the shared timer after
                    // 500 ms and then every 500 ms, holding the build runnable.
                    flipboardManager.sharedTimer.schedule(new FirstRunPollTask(this, firstRunBuildRunnable), 500L, 500L);
                } else {
                    flipboardManager.postToUi(firstRunBuildRunnable);
                }
            }
        }
    }

    public void onTileClicked(View v) {
        boolean isSelected = true;
        CategoryInfo info = (CategoryInfo) v.getTag();
        boolean isNowSelected;
        // remove returns true when the tile was selected, so one tap toggles it.
        if (this.selectedCategories.remove(info)) {
            isNowSelected = false;
        } else {
            isNowSelected = true;
            this.selectedCategories.add(info);
        }

        // isSelected is always true, so the buttons are enabled exactly when the set is non-empty.
        this.categoryGrid.setButtonsEnabled(this.selectedCategories.size() <= 0 ? false : isSelected);
        SelectCategoriesGrid.bindCategoryView(this, v, (TextView) v.findViewById(AppIds.category_title), info, isNowSelected);
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        // Every dialog id yields this loading spinner, with FirstRunCancelListener handling
        // cancel.
        FLProgressDialog spinner = new FLProgressDialog(this, StringIds.loading);
        spinner.setOnCancelListener(new FirstRunCancelListener(this));
        return spinner;
    }

    /**
     * Keys are tried in a fixed order and their lists are appended, so a model match comes before
     * a manufacturer match, and so on. Null when settings have no map. A thrown error is logged,
     * and whatever was gathered so far is returned.
     */
    final List buildRecommendedCategories() {
        ArrayList recommendedCategories = new ArrayList();

        try {
            Map categoriesByKey = FlipboardManager.instance.getUserSettings().firstRunCategories;
            if (categoriesByKey == null) {
                recommendedCategories = null;
            } else {
                PackageInfo packageInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
                addCategoriesFor(categoriesByKey, recommendedCategories, Build.MODEL);
                addCategoriesFor(categoriesByKey, recommendedCategories, Build.MANUFACTURER);
                addCategoriesFor(categoriesByKey, recommendedCategories, "release-" + packageInfo.versionName);
                addCategoriesFor(categoriesByKey, recommendedCategories, "release");
                addCategoriesFor(categoriesByKey, recommendedCategories, packageInfo.versionName);
                Locale locale = Locale.getDefault();
                addCategoriesFor(categoriesByKey, recommendedCategories, locale.toString());
                addCategoriesFor(categoriesByKey, recommendedCategories, "android-" + Build.VERSION.SDK_INT);
                addCategoriesFor(categoriesByKey, recommendedCategories, FlipboardManager.instance.appVariant);
            }
        } catch (Throwable exception) {
            Log.main.error(exception);
        }

        return recommendedCategories;
    }

    private static void addCategoriesFor(Map categories, List recommendedCategories, String category) {
        // String.valueOf turns a null key into "null", so a missing appVariant looks up that key.
        List categoryObjects = (List) categories.get(String.valueOf(category));
        Iterator iterator;
        if (categoryObjects != null) {
            // The loop body is empty; each element is added in the update clause.
            for (iterator = categoryObjects.iterator(); iterator.hasNext(); recommendedCategories.add(iterator.next())) {
                ;
            }
        }

    }

    final void showNextStep() {
        flipboardManager.postToMain(new FirstRunAlertRunnable(this));
    }

    /**
     * A build still running (for example across a restart of this screen) gets its loading
     * dialog back.
     */
    final void showPendingDialogs() {
        FirstRunTocObserver observer = this.retainedState;
        // The spinner is shown only while the observer is uncancelled and has loads still
        // outstanding.
        if (observer != null && !observer.cancelled && observer.expected > 0 && observer.completed < observer.expected) {
            this.showDialog(dialogId);
        }
    }

    private void addServiceSections(UserSession user, List categories) {
        Iterator iterator = categories.iterator();

        while (iterator.hasNext()) {
            CategoryInfo category = (CategoryInfo) iterator.next();
            Section sectionItem;
            // Only categories with a service become sections here; each is hidden before it is
            // added.
            if (flipboardManager.hasService(category.remoteId)) {
                sectionItem = new Section(category.remoteId, category.title, category.remoteId, null, false);
                sectionItem.markHidden();
                user.addSection(sectionItem, false);
            }
        }

    }

    // Adds the recommended categories for the given placement (all of them when null) and removes them from the list.
    static void addRecommendedSections(UserSession user, List sections, List categories, String placement) {
        if (categories != null && categories.size() > 0) {
            for (int i = 0; i < categories.size(); ++i) {
                CategoryInfo category = (CategoryInfo) categories.get(i);
                // A null placement matches every category; otherwise placement must be equal.
                if (placement == null || category.placement != null && category.placement.equals(placement)) {
                    Section sectionItem = new Section(category.remoteId, category.title, category.remoteId, null, false);
                    // A duplicate is not added again, but its category is still removed.
                    if (!sections.contains(sectionItem)) {
                        sections.add(user.addSection(sectionItem, false));
                    }

                    // Removes the category from the caller's list and steps i back, so the next
                    // element, now at i, is not skipped. Across the three calls in buildFlipboard,
                    // each category is used once.
                    categories.remove(i);
                    --i;
                }
            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == LoginActivity.RESULT_SIGNED_IN) {
            // signed in: the account's contents open, and later launches go there
            flipboardManager.markFirstLaunchDone();
            this.startActivity(new Intent(this, TOCActivity.class));
            this.finish();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onSearchRequested() {
        // Reports the search key as handled without starting a search.
        return true;
    }

    public final String localizeCategory(String subCategory) {
        if (subCategory != null) {
            // For example, "Tech News" becomes "category_title_tech_news"; toLowerCase uses the
            // default locale.
            String localizedStringKey = "category_title_" + subCategory.toLowerCase().replace(" ", "_");
            int resourceId = this.getResources().getIdentifier(localizedStringKey, "string", this.getPackageName());
            // Without a matching string resource, the original title is returned unchanged.
            if (resourceId != 0) {
                try {
                    subCategory = this.getResources().getString(resourceId);
                } catch (Resources.NotFoundException ignored) {
                }
            }
        }

        return subCategory;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
