/*
 * Tablet version of the content drawer, shown as a full activity with a category list next to an
 * editable section list. During search the section list shows drawerPanel, and results are grouped
 * on two levels: a ContentDrawerSection per sectionKey, with keys kept sorted in sectionKeys, each
 * holding a SearchSection per sectionTitle. Back and outside clicks end in reloadSections, which
 * finishes the activity with a slide transition. The selected category, the category held during
 * search and edit mode are saved to the Bundle, and restore reruns an active search.
 */
package flipboard.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import flipboard.app.AnimRes;
import flipboard.app.AppIds;
import flipboard.app.LayoutRes;
import flipboard.app.StringIds;
import flipboard.gui.EditableListView;
import flipboard.gui.FLButton;
import flipboard.gui.FLViewFlipper;
import flipboard.gui.TextTarget;
import flipboard.model.DrawerItem;
import flipboard.model.ScoredItem;
import flipboard.model.SearchResultItem;
import flipboard.service.FlipboardManager;
import flipboard.util.Observer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ContentDrawerTabletActivity extends ContentDrawerActivity {

    EditableListView editableList;
    flipboard.gui.ContentDrawerAdapter adapter;
    ListView categoryList;
    /**
     * selectedPosition is the shown category; pendingPosition holds the category chosen before
     * search so that cancelling can return to it.
     */
    ContentDrawerAdapter categoryAdapter;
    View emptyView;

    /**
     * Keys of sectionMap, sorted with TabComparator each time a key is added; sectionKeys.get(0)
     * is the first group.
     */
    List sectionKeys;
    HashMap sectionMap;

    Observer accountListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setContentView(LayoutRes.CONTENT_DRAWER_TABLET);
        // emptyView is assigned before super.onCreate runs, so the field is already set while the
        // base class runs.
        emptyView = findViewById(AppIds.EMPTY_VIEW);
        super.onCreate(savedInstanceState);

        editableList = (EditableListView) findViewById(AppIds.EDITABLE_LIST);
        adapter = new flipboard.gui.ContentDrawerAdapter(this);
        editableList.setAdapter(adapter);
        editableList.setOnItemClickListener(this);

        categoryList = (ListView) findViewById(AppIds.CATEGORY_LIST);
        categoryAdapter = new ContentDrawerAdapter(this);
        categoryList.setAdapter(categoryAdapter);
        categoryList.setOnItemClickListener(categoryAdapter);
        // The base onCreate's first sync came before the category adapter listened: the top level
        // is listed again.
        flipboardManager.getSyncManager().sync();

        // The base class's drawerFlipper field is assigned from this layout.
        drawerFlipper = (FLViewFlipper) findViewById(AppIds.DRAWER_FLIPPER);

        editableList.setDragListener(new TabletDrawerListener(this));

        sectionMap = new HashMap();
        sectionKeys = new ArrayList();

        // State is restored before the intent is handled, so the intent's selection overrides the
        // restored category.
        restoreFromBundle(savedInstanceState);
        handleIntent(getIntent());
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt("state_selected_category", categoryAdapter.selectedPosition);
        // Both category positions are saved, so a search in progress can still return to the
        // category chosen before it.
        savedInstanceState.putInt("state_selected_category_regular", categoryAdapter.pendingPosition);
        savedInstanceState.putBoolean("state_editing", editableList.isEditing());
    }


    @Override
    protected void onRestoreInstanceState(Bundle savedState) {
        super.onRestoreInstanceState(savedState);
        // searchActive is read after super has restored state. An active search is marked as
        // searching and run again; otherwise the saved category is reselected.
        categoryAdapter.pendingPosition = savedState.getInt("state_selected_category_regular");
        editableList.setEditing(savedState.getBoolean("state_editing"));
        if (searchActive) {
            searchState = SearchState.SEARCHING;
            runSearch();
        } else {
            categoryAdapter.selectItem(savedState.getInt("state_selected_category"));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 12345 && resultCode == RESULT_FIRST_USER) {
            // For request code 12345 with RESULT_FIRST_USER the whole activity is restarted,
            // rather than its lists being updated in place.
            restartActivity();
        }
    }

    @Override
    protected final void afterBackPressed() {
        overridePendingTransition(AnimRes.SLIDE_IN_LEFT, AnimRes.SLIDE_OUT_RIGHT);
    }

    public void onClickOutside(View v) {
        // A click outside the drawer closes it through reloadSections, which finishes the
        // activity.
        reloadSections();
    }

    /**
     * Toggles edit mode on the section list; the button label names the next action, Done while
     * editing and Edit otherwise.
     */
    public void onEditClicked(View v) {
        FLButton button = (FLButton)v;
        if (editableList.isEditing()) {
            editableList.setEditing(false);
            button.setText(StringIds.EDIT);
        } else {
            editableList.setEditing(true);
            button.setText(StringIds.DONE);
        }
    }

    @Override
    public void onRemoveButtonClicked(View v) {
        // The base handling runs before the tagged item is toggled out of the section adapter.
        super.onRemoveButtonClicked(v);
        DrawerItem item = (DrawerItem) v.getTag();
        adapter.toggleItem(item); // remove item
    }

    @Override
    public void onSearchClicked(View v) {
        FlipboardManager.assertUiThread();
        // Only the first activation changes the views: the title becomes Search, the current
        // category is held in pendingPosition, selection resets to 0, editing stops and the list
        // shows drawerPanel. The base search handling runs in every case.
        if (!searchActive) {
            ((TextTarget)findViewById(AppIds.TITLE_TEXT)).setText(getString(StringIds.SEARCH));
            categoryAdapter.notifyDataSetChanged();
            categoryAdapter.pendingPosition = categoryAdapter.selectedPosition;
            categoryAdapter.selectedPosition = 0;
            editableList.setEditing(false);
            editableList.setAdapter(drawerPanel);
            emptyView.setVisibility(View.GONE);

        }
        super.onSearchClicked(v);
    }

    @Override
    public void onCancelSearchClicked(View v) {
        // searchActive is captured before super runs, so the category view is restored only when a
        // search was actually open.
        final boolean wasSearching = searchActive;
        super.onCancelSearchClicked(v);
        if (wasSearching) {
            ((TextTarget)findViewById(AppIds.TITLE_TEXT)).setText(getString(StringIds.CATEGORIES));
            categoryAdapter.selectItem(categoryAdapter.pendingPosition);
            categoryAdapter.notifyDataSetChanged();
            editableList.setAdapter(adapter);
        }
    }

    @Override
    protected final void showMainView() {
        // During a search with no results, searchFlipper is switched to child 2, unless it is
        // already showing that child, instead of the base main view.
        if (searchActive && resultCount == 0) {
            if (searchFlipper.getDisplayedChild() != 2) {
                searchFlipper.setDisplayedChild(2);
            }
        } else {
            super.showMainView();
        }

    }

    @Override
    public final void reloadSections() {
        // Leaving the tablet drawer finishes the activity and slides it out to the right.
        finish();
        overridePendingTransition(AnimRes.SLIDE_IN_LEFT, AnimRes.SLIDE_OUT_RIGHT);
    }

    @Override
    protected final String currentSectionName() {
        return categoryAdapter.getTitle(categoryAdapter.selectedPosition);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    /**
     * Unlike the phone version, no open flag is needed. Account wins over favorites, and favorites
     * over search. Account selects category 1 and opens the account. Favorites selects the given
     * position inside category 0, or just category 0 when no position is given.
     */
    private void handleIntent(Intent intent) {
        final Bundle extras = intent.getExtras();
        if (extras != null) {
            if (extras.getBoolean(openInAccountExtra, false)) {
                categoryAdapter.selectItem(1);
                openAccount(FlipboardManager.instance.getConfigService("flipboard"), false);
            } else if (extras.getBoolean(openInFavoritesExtra)) {
                if (extras.containsKey(favoritesPositionExtra)) {
                    categoryAdapter.selectPosition(0, extras.getInt(favoritesPositionExtra, 0));
                } else {
                    categoryAdapter.selectItem(0);
                }
            } else if (extras.getBoolean(searchRequestedExtra)) {
                onSearchClicked(searchEditText);
            }
        }
    }

    @Override
    protected final boolean hasAccountSection() {
        // True only when the selected category is at index 2.
        return categoryAdapter.selectedPosition == 2;
    }

    @Override
    final boolean handleSearchResult(SearchResultItem item) {
        FlipboardManager.assertUiThread();

        boolean valid = super.handleSearchResult(item);
        if (!valid) {
            showMainView();
            return false;
        }

        if (item.sectionTitle == null) {
            return true;
        }

        ContentDrawerSection section = (ContentDrawerSection) sectionMap.get(item.sectionKey);
        if (section == null) {
            String sectionKey = item.sectionKey;
            section = new ContentDrawerSection(this, item.sectionScore, sectionKey);
            sectionMap.put(sectionKey, section);
            sectionKeys.add(sectionKey);
            Collections.sort(sectionKeys, new TabComparator(this));
        }

        categoryAdapter.notifyDataSetChanged();

        String sectionTitle = item.sectionTitle;
        SearchSection items = null;
        for (Iterator iterator = section.items.iterator(); iterator.hasNext();) {
            SearchSection sectionItem = (SearchSection)iterator.next();
            if (sectionItem.title.equals(sectionTitle)) {
                items = sectionItem;
                break;
            }
        }
        if (items == null) {
            items = new SearchSection(this, item.sectionTitle, item.sectionScore);
            section.items.add(items);
            Collections.sort(section.items);
            ScoredItem sectionItem = new ScoredItem(item.itemKey, item.sectionTitle);
            sectionItem.score = item.sectionScore;
            items.visibleItems.add(sectionItem);
        }

        items.visibleItems.add(item);
        Collections.sort(items.visibleItems, this);

        // The same collapse rule as the phone: at 8 rows with nothing hidden, the last two rows
        // are hidden and the entry itself is appended (7 rows). Later, each eighth row hides the
        // row second from the end. Only the lists change; drawerPanel is not touched here.
        if (items.isExpanded()) {
            if (items.visibleItems.size() > 6) {
                if (items.items.isEmpty()) {
                    if (items.visibleItems.size() > 7) {
                        for (int i = 0; i < 2; i++) {
                            DrawerItem removed = (DrawerItem) items.visibleItems.remove(items.visibleItems.size() - 1);
                            items.items.add(removed);
                        }
                        items.visibleItems.add(items);
                    }
                } else {
                    DrawerItem removed = (DrawerItem) items.visibleItems.remove(items.visibleItems.size() - 2);
                    items.items.add(removed);
                }
            }
        }

        // When this group's title equals the first sorted key, category 0 is selected again so the
        // top group shows the new result.
        if (section.title.equals(sectionKeys.get(0))) {
            categoryAdapter.selectItem(0);
        }
        showMainView();
        return true;
    }

    @Override
    final void showSearchProgress() {
        FlipboardManager.assertUiThread();
        sectionMap.clear();
        sectionKeys.clear();
        drawerPanel.clear();
    }

    @Override
    public final void dismissSection(String sectionId) {
        // After the base class dismisses the section, the section list is reloaded from the
        // current account. The scroll runnable is posted so it runs after the list has taken the
        // new items.
        super.dismissSection(sectionId);
        adapter.setItems(FlipboardManager.instance.getSyncManager().getCurrentAccount().getSectionItems());
        editableList.post(new TabletListScrollRunnable(this));
    }

    @Override
    public void onBackPressed() {
        boolean handled = false;
        if (!drawerFlipper.isAtRoot()) {
            drawerFlipper.popView();
            handled = true;
        } else if (searchActive) {
            onCancelSearchClicked(null);
            handled = true;
        } else if (editableList.isEditing()) {
            editableList.setEditing(false);
            handled = true;
        }

        if (!handled) {
            reloadSections();
        }
    }

    @Override
    protected void onDestroy() {
        // The observer is removed only when it is set and the sync manager exists, and before the
        // base teardown.
        if (accountListener != null && flipboardManager.getSyncManager() != null) {
            flipboardManager.getSyncManager().removeObserver(accountListener);
        }
        super.onDestroy();
    }

}
