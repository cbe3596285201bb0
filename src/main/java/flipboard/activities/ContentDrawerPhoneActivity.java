/*
 * Phone version of the content drawer: a slide-out drawer whose flipper stacks pages of sections
 * above a root ContentDrawerView. onCreate wires the drawer listeners and a sync observer, fills
 * the root page from the sync manager's drawer items, restores saved state and then acts on the
 * intent extras. Search swaps the root page's adapter for drawerPanel and groups results under
 * per-title SearchSection headers kept in sectionMap; cancelling restores the adapter. The top
 * page's fields go into the Bundle on save and are rebuilt as a new page on restore, with its
 * section list held in FlipboardManager.instance.savedSections between the two calls.
 */
package flipboard.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import flipboard.app.AppIds;
import flipboard.app.LayoutRes;
import flipboard.app.StringIds;
import flipboard.gui.ContentDrawer;
import flipboard.gui.ContentDrawerView;
import flipboard.gui.EditableListView;
import flipboard.gui.FLButton;
import flipboard.gui.FLStaticTextView;
import flipboard.gui.actionbar.FLActionBar;
import flipboard.model.DrawerItem;
import flipboard.model.ScoredItem;
import flipboard.model.SearchResultItem;
import flipboard.model.SectionGroupItem;
import flipboard.service.Account;
import flipboard.service.FlipboardManager;
import flipboard.util.Observer;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContentDrawerPhoneActivity extends ContentDrawerActivity {

    ImageView profileIcon;

    ContentDrawer drawer;

    private ContentDrawerView drawerView;

    /**
     * Maps a search section title to its SearchSection; filled by handleSearchResult and emptied
     * by showSearchProgress, so each query starts with no groups.
     */
    Map sectionMap;

    /**
     * Kept so onDestroy can unregister the same observer that onCreate added to the sync manager.
     */
    private Observer accountListener;

    private final int thumbSize = 180;

    /**
     * Keys for the displayed non-root page's fields, written in onSaveInstanceState and read back
     * in onRestoreInstanceState.
     */
    private final String KEY_TITLE = "state_title";
    private final String KEY_DESCRIPTION = "state_description";
    private final String KEY_ICON = "state_icon";

    private final String KEY_SCREENTYPE = "state_screentype";
    private final String KEY_EDIT = "state_edit";
    /**
     * Despite its name, this key stores the page's loadingMore flag; on restore a true value shows
     * the load-more button.
     */
    private final String KEY_LOGOUT = "state_logout";

    private final String KEY_SERVICE = "state_service";
    private final String KEY_HAS_CONTENT = "state_has_content";
    private final String KEY_NO_CONTENT_TEXT = "state_no_content_text";
    private final String KEY_PAGEKEY = "state_pagekey";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so any view lookup made while the base class
        // runs already sees this layout.
        super.setContentView(LayoutRes.CONTENT_DRAWER_PHONE);
        super.onCreate(savedInstanceState);
        // If the base onCreate finished the activity, none of the drawer setup below runs.
        if (isFinishing()) {
            return;
        }
        drawerView = findViewById(AppIds.CONTENT_DRAWER_VIEW);
        drawer = findViewById(AppIds.CONTENT_DRAWER);
        profileIcon = drawer.findViewById(AppIds.PROFILE_ICON);

        sectionMap = new HashMap();

        drawer.addListener(new PhoneDrawerSlideListener(this));
        drawer.addListener(new PhoneDrawerOpenListener(this));
        drawer.addListener(new PhoneDrawerCloseListener(this));
        // The observer is stored in accountListener in the same statement so that onDestroy can
        // remove it.
        flipboardManager.getSyncManager().addObserver(accountListener = new SectionsEventListener(this));
        // The base onCreate's first sync came before this observer: the root page is filled now,
        // before the intent opens a page over it.
        populateDrawer(flipboardManager.getSyncManager().getDrawerItems());

        // State is restored before the intent is handled, so a page the intent opens lands on top
        // of the restored stack.
        restoreFromBundle(savedInstanceState);
        handleIntent(getIntent());
    }

    /**
     * Fills the root page header from the "flipboard" account (title and screen name, plus its
     * image), or with placeholder strings and icon when there is no such account, then replaces
     * the list items and sends item clicks to this activity.
     */
    final void populateDrawer(List sectionItems) {
        Account account = flipboardManager.getUser().findAccount("flipboard");
        if (account == null) {
            drawerView.setNameAndDescription(getString(StringIds.NO_ACCOUNT_TITLE), getString(StringIds.NO_ACCOUNT_DESCRIPTION));
            drawerView.setAvatarImage("flipboard_profile_placeholder_icon");
        } else {
            drawerView.setNameAndDescription(account.getTitle(), account.getScreenName());
            drawerView.setAvatarImage(account.getImage());
        }

        drawerView.adapter.setItems(sectionItems);
        drawerView.listView.setOnItemClickListener(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        final Bundle extras = intent.getExtras();
        // Nothing happens unless shouldOpenExtra is set. Favorites wins over account, and account
        // over search, when several flags are present; the drawer opens even when none is set.
        if (extras != null && extras.getBoolean(shouldOpenExtra)) {
            if (extras.getBoolean(openInFavoritesExtra, false)) {
                // A missing favorites position defaults to 0, the first item.
                showCurrentItem(extras.getInt(favoritesPositionExtra, 0));
            } else if (extras.getBoolean(openInAccountExtra, false)) {
                // keep only the root view before opening the account
                if (drawerFlipper.getChildCount() > 1) {
                    // Example: with 4 children, 3 views are removed starting at index 1, leaving
                    // only the root at index 0.
                    drawerFlipper.removeViews(1, drawerFlipper.getChildCount() - 1);
                }
                openAccount(flipboardManager.getConfigService("flipboard"), false);
            } else if (extras.getBoolean(searchRequestedExtra)) {
                onSearchClicked(searchEditText);
            }
            drawer.open();
        }
    }

    @Override
    protected final void afterResume() {
        super.afterResume();

        // Only a ContentDrawerView page has an edit hint; any other displayed view is left alone.
        final View child = drawerFlipper.getCurrentView();
        if (child instanceof ContentDrawerView) {
            ContentDrawerView contentDrawerView = (ContentDrawerView)child;
            contentDrawerView.dismissEditHint();
        }
    }

    public void compose(View v) {
        // The drawer is closed before the compose screen starts, so it is not left open behind it.
        drawer.close();
        startActivity(new Intent(this, ComposeActivity.class));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (drawerFlipper.isAtRoot() || !(drawerFlipper.getCurrentView() instanceof ContentDrawerView)) {
            // At the root view, or not showing a ContentDrawerView: nothing to save.
        } else {
            ContentDrawerView view = (ContentDrawerView)drawerFlipper.getCurrentView();

            // name, description and extra are stored as title, description and icon;
            // onRestoreInstanceState passes the icon value to setAvatarImage.
            outState.putString(KEY_TITLE, view.name);
            outState.putString(KEY_DESCRIPTION, view.description);
            outState.putString(KEY_ICON, view.extra);

            outState.putBoolean(KEY_EDIT, view.hasEditButton);
            outState.putBoolean(KEY_LOGOUT, view.loadingMore);
            outState.putInt(KEY_SCREENTYPE, view.mode);
            outState.putBoolean(KEY_HAS_CONTENT, view.visible);

            if (view.visible) {
                // no op
            } else {
                // save no_content_text val
                final FLStaticTextView noContentText = view.findViewById(AppIds.NO_CONTENT_TEXT);
                // The no-content text is only saved when the page has no content, matching the
                // restore path, which only reads it in that case.
                final CharSequence noContentTextStr = noContentText.getText();
                outState.putString(KEY_NO_CONTENT_TEXT, noContentTextStr.toString());
            }

            outState.putString(KEY_SERVICE, view.feedId);
            // The page token is written only when present; on restore getString returns null for
            // the absent key.
            if (view.nextPageToken != null) {
                outState.putString(KEY_PAGEKEY, view.nextPageToken);
            }

            // save the list of sections
            FlipboardManager.instance.savedSections = (List) view.adapter.getItems();

        }
    }

    @Override
    public void onRestoreInstanceState(Bundle bundle) {
        // KEY_TITLE is present only when onSaveInstanceState saved a non-root ContentDrawerView
        // page; the page is then rebuilt from the saved fields and pushed onto the flipper.
        if (bundle.containsKey(KEY_TITLE)) {
            ContentDrawerView view = (ContentDrawerView) View.inflate(this, LayoutRes.CONTENT_DRAWER_VIEW, null);
            ((FLActionBar)view.findViewById(AppIds.ACTION_BAR)).configure(true, true);
            view.setNameAndDescription(bundle.getString(KEY_TITLE), bundle.getString(KEY_DESCRIPTION));
            view.setAvatarImage(bundle.getString(KEY_ICON));
            view.listView.setOnItemClickListener(this);

            // restore the list of sections
            if (getResources().getString(StringIds.FLIPBOARD_TITLE).equals(bundle.getString(KEY_TITLE))
                    && FlipboardManager.instance.getSyncManager().getCurrentAccount() != null) {
                view.setItems(FlipboardManager.instance.getSyncManager().getCurrentAccount().getSectionItems());
            } else {
                view.setItems(FlipboardManager.instance.savedSections);
            }
            view.setFeedId(bundle.getString(KEY_SERVICE));
            view.setNextPageToken(bundle.getString(KEY_PAGEKEY));

            // If both flags are true, only the edit button is shown.
            if (bundle.containsKey(KEY_EDIT) && bundle.getBoolean(KEY_EDIT)) {
                view.showEditButton();
            } else if (bundle.containsKey(KEY_LOGOUT) && bundle.getBoolean(KEY_LOGOUT)) {
                view.showLoadMoreButton();
            }

            // When the page had no content, the no-content container is shown with its saved text
            // and its icon is hidden.
            view.setVisible(bundle.getBoolean(KEY_HAS_CONTENT));

            if (view.visible) {
                // no op
            } else {
                // restore no_content_text val
                final FLStaticTextView noContentText = view.findViewById(AppIds.NO_CONTENT_TEXT);
                noContentText.setText(bundle.getString(KEY_NO_CONTENT_TEXT));
                view.findViewById(AppIds.NO_CONTENT_CONTAINER).setVisibility(View.VISIBLE);
                view.findViewById(AppIds.NO_CONTENT_ICON).setVisibility(View.GONE);
            }

            // The rebuilt page is added above the root and shown at once; clearing both animations
            // first makes the switch instant.
            drawerFlipper.addView(view);
            // No animations from null-state
            drawerFlipper.setInAnimation(null);
            drawerFlipper.setOutAnimation(null);
            drawerFlipper.showNext();
        }

        // Search is reopened and focused if the saved state says it was active, before the base
        // class restores its own state.
        if (bundle.getBoolean("state_search_active", false)) {
            onSearchClicked(searchEditText);
            searchEditText.requestFocus();
        }

        super.onRestoreInstanceState(bundle);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // For request code 12345 with RESULT_FIRST_USER, it scans the drawer items for the first
        // view-type-3 group whose feedId is "featured". It toggles that group's section item in
        // the page at flipper index 1 and copies the group's name and description to that page's
        // header. It returns after the first match.
        if (requestCode == 12345 && resultCode == RESULT_FIRST_USER) {
            ContentDrawerView view = (ContentDrawerView)drawerFlipper.getChildAt(1);
            List<DrawerItem> items = FlipboardManager.instance.getSyncManager().getDrawerItems();
            for (DrawerItem item : items) {
                if (item.getViewType() == 3) {
                    SectionGroupItem sectionItem = (SectionGroupItem)item;
                    if (sectionItem.feedId != null && sectionItem.feedId.equals("featured")) {
                        view.adapter.toggleItem(item.getSectionItem());
                        view.setNameAndDescription(item.getName(), item.getDescription());
                        return;
                    }
                }
            }
        }

    }

    @Override
    public final void reloadSections() {
        // On the phone, reloading sections only closes the drawer.
        drawer.close();
    }

    /**
     * Toggles edit mode on the displayed page's list. The button label names the next action: Done
     * while editing, Edit otherwise. onBackPressed calls this with the page's action button to
     * leave edit mode.
     */
    public void onEditClicked(View v) {
        FLButton button = (FLButton)v;
        ContentDrawerView view = (ContentDrawerView)drawerFlipper.getCurrentView();
        EditableListView listView = view.listView;
        if (listView.isEditing()) {
            listView.setEditing(false);
            button.setText(StringIds.EDIT);
        } else {
            listView.setEditing(true);
            button.setText(StringIds.DONE);
        }
    }

    @Override
    public void onRemoveButtonClicked(View v) {
        // The clicked row's DrawerItem is read from the view tag and toggled out of the displayed
        // page's adapter before the base handling runs.
        DrawerItem item = (DrawerItem) v.getTag();
        ((ContentDrawerView)drawerFlipper.getCurrentView()).adapter.toggleItem(item); // remove item
        super.onRemoveButtonClicked(v);
    }

    @Override
    public void onSearchClicked(View v) {
        super.onSearchClicked(v);
        final View searchBar = findViewById(AppIds.SEARCH_BAR);
        final View searchContents = findViewById(AppIds.SEARCH_CONTENTS);
        // If the bar is visible it slides up by its own height over 300 ms and is hidden, while
        // the contents slide up from one bar height below to their place. Example: with a 120 px
        // bar, the bar moves from 0 to -120 and the contents from +120 to 0. getHeight still
        // reports the last laid-out height until the next layout pass, so both animations use the
        // same distance.
        if (searchBar.getVisibility() == View.VISIBLE) {
            final AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();
            Animation anim = new TranslateAnimation(0, 0, 0, -searchBar.getHeight());
            anim.setDuration(300);
            anim.setInterpolator(interpolator);
            anim.setFillBefore(true);
            searchBar.startAnimation(anim);
            searchBar.setVisibility(View.GONE);

            anim = new TranslateAnimation(0, 0, searchBar.getHeight(), 0);
            anim.setDuration(300);
            anim.setInterpolator(interpolator);
            anim.setFillBefore(true);
            searchContents.startAnimation(anim);
        }
        // Results are shown in the root page's list by giving it drawerPanel as its adapter;
        // onCancelSearchClicked reverses this with restoreAdapter.
        drawerView.setAdapter(drawerPanel);
    }

    @Override
    final void showSearchProgress() {
        FlipboardManager.assertUiThread();
        drawerPanel.clear();
        sectionMap.clear();
    }

    @Override
    final boolean handleSearchResult(SearchResultItem item) {
        boolean valid = super.handleSearchResult(item);
        if (!valid) {
            return false;
        }

        SearchSection section = (SearchSection) sectionMap.get(item.sectionTitle);
        if (section == null) {
            section = new SearchSection(this, item.sectionTitle, item.sectionScore);
            sectionMap.put(item.sectionTitle, section);
            ScoredItem sectionItem = new ScoredItem(item.itemKey, item.sectionTitle);
            sectionItem.score = item.sectionScore;
            drawerPanel.add(sectionItem);
        }

        drawerPanel.add(item);
        section.visibleItems.add(item);
        drawerPanel.setComparator(this);
        Collections.sort(section.visibleItems, this);
        // Collapsing applies only to an expanded section with more than 6 rows. On the first
        // collapse (8 rows) the last two rows move to the hidden items and leave the panel, and
        // the section itself is appended as a row: 8 - 2 + 1 = 7. After that, each new result
        // makes 8 rows and the row second from the end is hidden, leaving 7 again.
        if (section.isExpanded() && section.visibleItems.size() > 6) {
            if (section.items.isEmpty()) {
                if (section.visibleItems.size() > 7) {
                    for (int i = 0; i < 2; i++) {
                        DrawerItem removed = (DrawerItem) section.visibleItems.remove(section.visibleItems.size() - 1);
                        section.items.add(removed);
                        drawerPanel.remove(removed);
                    }
                    section.visibleItems.add(section);
                    drawerPanel.add(section);
                }
            } else {
                DrawerItem removed = (DrawerItem) section.visibleItems.remove(section.visibleItems.size() - 2);
                section.items.add(removed);
                drawerPanel.remove(removed);
            }
        }
        return true;
    }

    @Override
    public void onCancelSearchClicked(View v) {
        // This runs only while search is active. The bar and contents both slide down from one bar
        // height above, the results are cleared and the drawer's own rows come back. super runs in
        // every case.
        if (searchActive) {
            final View searchBar = findViewById(AppIds.SEARCH_BAR);
            final View searchContents = findViewById(AppIds.SEARCH_CONTENTS);
            if (searchBar.getVisibility() == View.GONE) {
                final AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();
                // Both views start one bar height above their place and slide down to it over 300
                // ms.
                Animation anim = new TranslateAnimation(0, 0, -searchBar.getHeight(), 0);
                anim.setDuration(300);
                anim.setInterpolator(interpolator);
                searchBar.startAnimation(anim);
                searchBar.setVisibility(View.VISIBLE);

                anim = new TranslateAnimation(0, 0, -searchBar.getHeight(), 0);
                anim.setDuration(300);
                anim.setInterpolator(interpolator);
                searchContents.startAnimation(anim);
            }
            showSearchProgress();
            // Puts back the adapter that onSearchClicked replaced with drawerPanel.
            drawerView.restoreAdapter();
        }
        super.onCancelSearchClicked(v);
    }

    @Override
    protected final String currentSectionName() {
        return ((ContentDrawerView)drawerFlipper.getCurrentView()).name;
    }

    @Override
    protected final boolean hasAccountSection() {
        // The phone drawer never reports an account section.
        return false;
    }

    @Override
    public final void dismissSection(String sectionId) {
        // After the base class dismisses the section, the displayed page is reloaded with the
        // current account's section items. The scroll runnable is posted to the list so it runs
        // after the list has taken the new items.
        super.dismissSection(sectionId);
        final ContentDrawerView contentDrawerView = (ContentDrawerView)drawerFlipper.getCurrentView();
        contentDrawerView.adapter.setItems(FlipboardManager.instance.getSyncManager().getCurrentAccount().getSectionItems());
        contentDrawerView.listView.post(new ContentDrawerScrollRunnable(this, contentDrawerView));
    }

    @Override
    public void onBackPressed() {
        // Back handling runs in this order: cancel search, leave edit mode, pop a page, and
        // finally close the drawer.
        boolean handled = false;
        View backFlipper = findViewById(AppIds.SEARCH_CANCEL);
        // A visible search-cancel button is taken to mean search is showing.
        if (backFlipper.getVisibility() == View.VISIBLE) {
            onCancelSearchClicked(backFlipper);
            handled = true;
        } else {
            final View currentChild = drawerFlipper.getChildAt(drawerFlipper.getDisplayedChild());
            if (currentChild instanceof ContentDrawerView) {
                if (((ContentDrawerView) currentChild).listView != null) {
                    if (((ContentDrawerView) currentChild).listView.isEditing()) {
                        // Leaving edit mode goes through onEditClicked, so the button label
                        // returns to Edit as well.
                        onEditClicked(((ContentDrawerView) currentChild).actionButton);
                        handled = true;
                    }
                }
            }
            if (!handled) {
                // A page is popped only when the flipper is above its root.
                if (!drawerFlipper.isAtRoot() && drawerFlipper.getChildCount() > 0) {
                    drawerFlipper.popView();
                    handled = true;
                }
            }
        }
        if (!handled) {
            drawer.close();
        }
    }

    @Override
    protected void onDestroy() {
        // The observer is removed only if it was registered and the sync manager is still there,
        // and before the base teardown.
        if (accountListener != null && flipboardManager.getSyncManager() != null) {
            flipboardManager.getSyncManager().removeObserver(accountListener);
        }
        super.onDestroy();
    }

}
