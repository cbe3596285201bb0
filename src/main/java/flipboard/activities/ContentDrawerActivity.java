/*
 * Runs the content drawer screen shared by the phone and tablet drawer activities: a stack of
 * drawer list views in drawerFlipper, plus a search panel in searchFlipper. Item clicks push
 * nested lists, open sections or accounts, or start login, and record the chosen path in a
 * navigation UsageEvent that opens in onResume and is submitted in onPause. Search is driven by
 * text changes and the search key through handleSearchEvent. That method's state machine debounces
 * typing, starts a query, and drops results from any query it has replaced. Search UI state is
 * saved in onStop and restored once by restoreFromBundle; sections queued while the screen is open
 * are fetched together in onDestroy.
 */
package flipboard.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import flipboard.app.AnimRes;
import flipboard.app.AppIds;
import flipboard.app.ColorRes;
import flipboard.app.DrawableRes;
import flipboard.app.FlipboardApplication;
import flipboard.app.LayoutRes;
import flipboard.app.StringIds;
import flipboard.json.ApiResponse;
import flipboard.gui.ContentDrawer;
import flipboard.gui.ContentDrawerAdapter;
import flipboard.gui.ContentDrawerView;
import flipboard.gui.FLLabelTextView;
import flipboard.gui.FLStaticTextView;
import flipboard.gui.FLViewFlipper;
import flipboard.gui.MessageToast;
import flipboard.gui.TextTarget;
import flipboard.gui.actionbar.FLActionBar;
import flipboard.gui.dialog.DialogBuilder;
import flipboard.io.Analytics;
import flipboard.io.Connectivity;
import flipboard.io.UsageEvent;
import flipboard.model.ConfigService;
import flipboard.model.DrawerItem;
import flipboard.model.FolderItem;
import flipboard.model.ScoredItem;
import flipboard.model.SearchResultItem;
import flipboard.model.SectionGroupItem;
import flipboard.model.SidebarData;
import flipboard.model.SidebarGroup;
import flipboard.service.Account;
import flipboard.service.FeedUpdateTask;
import flipboard.service.FlipboardManager;
import flipboard.service.SearchCallback;
import flipboard.service.Section;
import flipboard.service.ServiceRegistry;
import flipboard.service.UserSession;
import flipboard.util.AndroidUtil;
import flipboard.util.Log;
import flipboard.util.Strings;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.TimerTask;

/**
 * Base class for the drawer screens, with subclasses supplying currentSectionName,
 * hasAccountSection, showSearchProgress and reloadSections. It is also its own TextWatcher,
 * editor-action listener and item-click listener, and a Comparator that orders DrawerItem objects
 * for display.
 */
public abstract class ContentDrawerActivity extends FlipboardActivity implements TextWatcher, AdapterView.OnItemClickListener, TextView.OnEditorActionListener, Comparator {

    /**
     * Intent extra keys read by the drawer activities; the static openContentDrawer helpers below
     * set them.
     */
    public static String shouldOpenExtra = "should_open";
    public static String openInFavoritesExtra = "open_in_favorites";
    public static String openInAccountExtra = "open_in_account";
    public static String favoritesPositionExtra = "favorites_position";
    public static String searchRequestedExtra = "search_requested";
    public static String categoryRequestedExtra = "category_requested";
    public static String selectionPathExtra = "selection_path";
    public static String searchTextExtra = "search_text";

    /**
     * Stack of drawer list views; index 0 is the root list and deeper levels are pushed on top.
     */
    protected FLViewFlipper drawerFlipper;
    /**
     * Child 0 shows drawer or search results, child 1 the search suggestions; handleSearchEvent
     * and showMainView switch between them.
     */
    protected ViewFlipper searchFlipper;
    protected EditText searchEditText;
    ContentDrawerAdapter drawerPanel;
    /**
     * True while the search panel is open; set by onSearchClicked and cleared by
     * onCancelSearchClicked.
     */
    boolean searchActive;
    /**
     * Pending debounce task from TEXT_CHANGED; cancelDelayTimer cancels it and clears the field
     * before a new one is scheduled.
     */
    TimerTask delayTimerTask;
    /**
     * Open navigation analytics event; null until onResume first runs, so every user of it checks
     * for null.
     */
    private UsageEvent navigationEvent;
    /**
     * Sections queued by addPendingSection, created lazily and loaded in one batch in onDestroy.
     */
    private List<Section> pendingSections;

    /**
     * Matched against SectionGroupItem.groupId in createDrawerView to find the favorites group.
     */
    public static final String favoritesSectionKey = String.valueOf("_favorites_");
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The views looked up below must be in the layout the superclass onCreate sets.
        super.onCreate(savedInstanceState);
        searchFlipper = (ViewFlipper) findViewById(AppIds.search_flipper);
        searchFlipper.setInAnimation(ContentDrawerActivity.this, AnimRes.search_flip_in);
        searchFlipper.setOutAnimation(ContentDrawerActivity.this, AnimRes.search_flip_out);
        drawerFlipper = (FLViewFlipper) findViewById(AppIds.drawer_flipper);
        // The suggestions header is rebuilt from the current sidebar data every time the activity
        // is created.
        View headerView = searchFlipper.findViewById(AppIds.search_suggestions);
        SidebarData data = FlipboardManager.instance.getSidebarData();
        if (data.title != null) {
            TextTarget headerTitleView = (TextTarget) headerView.findViewById(AppIds.search_suggestions_title);
            headerTitleView.setText(data.title);
        }
        LinearLayout groupView = (LinearLayout) headerView.findViewById(AppIds.search_suggestion_groups);
        // Both containers are cleared first so the rows come only from this sidebar data.
        groupView.removeAllViews();
        LinearLayout sectionsView = (LinearLayout) headerView.findViewById(AppIds.search_suggestion_rows);
        sectionsView.removeAllViews();
        if (data.groups != null) {
            Resources res = getResources();
            // For each group, one label goes into groupView and one row of item labels into
            // sectionsView, so the group at index n lines up with row n.
            for (SidebarGroup groupModel : data.groups) {
                FLLabelTextView groupItem = (FLLabelTextView) View.inflate(ContentDrawerActivity.this, LayoutRes.search_suggestion_label, null);
                if (groupModel.title != null) {
                    groupItem.setText(groupModel.title);
                }
                groupItem.setTextColor(res.getColor(ColorRes.search_suggestion_group));
                groupView.addView(groupItem);
                LinearLayout sectionsRow = (LinearLayout) View.inflate(ContentDrawerActivity.this, LayoutRes.search_suggestion_row, null);
                if (groupModel.items != null) {
                    for (String sectionTitle : groupModel.items) {
                        FLLabelTextView sectionItem = (FLLabelTextView) View.inflate(ContentDrawerActivity.this, LayoutRes.search_suggestion_label, null);
                        if (sectionTitle != null) {
                            sectionItem.setText(sectionTitle);
                            sectionItem.setTextColor(res.getColor(DrawableRes.search_suggestion_item));
                        }
                        sectionsRow.addView(sectionItem);
                    }
                }
                sectionsView.addView(sectionsRow);
            }
        }
        searchEditText = (EditText) findViewById(AppIds.search_field);
        searchEditText.clearFocus();
        searchEditText.setOnFocusChangeListener(new SearchFocusListener(this));
        searchEditText.setOnEditorActionListener(this);
        searchEditText.addTextChangedListener(this);
        drawerPanel = new ContentDrawerAdapter(this);
        // The voice search button is shown only when some activity can handle the same speech
        // intent that startVoiceRecognitionActivity sends.
        if (AndroidUtil.isIntentAvailable(ContentDrawerActivity.this, createSpeechIntent(ContentDrawerActivity.this))) {
            View shareHint = findViewById(AppIds.voice_search_button);
            if (shareHint != null) {
                shareHint.setVisibility(View.VISIBLE);
            }
        }
        flipboardManager.getSyncManager().setActive(true);

    }

    protected abstract String currentSectionName();

    protected final void restoreFromBundle(Bundle savedInstanceState) {
        // Runs only when the system passed no bundle and the sync manager reports saved state. It
        // uses the bundle that onStop stored in FlipboardManager, then clears it together with
        // savedSections so it is applied only once.
        if (savedInstanceState == null && flipboardManager.getSyncManager().hasSavedState()) {
            if (FlipboardManager.instance.savedState != null) {
                onRestoreInstanceState(FlipboardManager.instance.savedState);
                FlipboardManager.instance.savedState = null;
                FlipboardManager.instance.savedSections = null;
            }
        }
    }

    public void onAccountHeaderClicked(View v) {
        Log log = ContentDrawer.log;
        View detailView = null;
        // A signed-in user gets a drawer view for the "flipboard" config service, whose first page
        // loadFolder fetches. An anonymous user gets the account view instead. Either view is
        // pushed with an up button.
        if (!FlipboardManager.instance.getUser().isAnonymous()) {
            ConfigService service = FlipboardManager.instance.getConfigService("flipboard");
            ContentDrawerView drawerView = (ContentDrawerView) View.inflate(ContentDrawerActivity.this, LayoutRes.content_drawer_view, null);
            drawerView.setFeedId(service.service);
            drawerView.setNameAndDescription(service.getTitle(), null);
            loadFolder(drawerView, service, null);
            drawerView.showLoadMoreButton();
            detailView = drawerView;
        } else {
            detailView = View.inflate(ContentDrawerActivity.this, LayoutRes.flipboard_account_view, null);
        }
        FLActionBar actionBar = (FLActionBar) detailView.findViewById(AppIds.action_bar);
        actionBar.showUpButton(true, true);
        drawerFlipper.pushView(detailView);
    }

    public void onAddSectionClicked(View v) {
        // The tag is cleared after the first tap, so further taps on the same button are ignored
        // while it fades out over 400 ms and is hidden.
        DrawerItem item = (DrawerItem) v.getTag();
        if (item != null) {
            AlphaAnimation fade = new AlphaAnimation(1.0F, 0.0F);
            fade.setDuration(400);
            v.startAnimation(fade);
            v.setVisibility(View.GONE);
            v.setTag(null);
            Section section = Section.create(item);
            if (section != null) {
                MessageToast.showWarning(ContentDrawerActivity.this, getResources().getString(StringIds.adding_section));
                // The new section is handed to a ShowSearchResult task run on the UI thread
                // through postToUi.
                FlipboardManager.instance.postToUi(new ShowSearchResult(ContentDrawerActivity.this, section));
            }
        }
    }

    /**
     * Creates a section from the tapped brick's DrawerItem tag and opens it with the same network
     * check as list clicks.
     */
    public void onBrickClicked(View v) {
        DrawerItem drawerItem = (DrawerItem) v.getTag();
        Section section = Section.create(drawerItem);
        openSection(section);
    }

    public void onSearchClicked(View v) {
        // Slides the cancel button in from 1.2 of its own width to the right over 300 ms and flips
        // to the search panel. Calls made while search is already active do nothing.
        if (!searchActive) {
            Animation animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 1.2f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
            animation.setDuration(300);
            View resultsView = findViewById(AppIds.search_cancel_button);
            resultsView.startAnimation(animation);
            resultsView.setVisibility(View.VISIBLE);
            searchFlipper.showNext();
            searchActive = true;
            if (v != null) {
                v.requestFocus();
            }
        }
    }

    public void onCancelSearchClicked(View v) {
        if (searchActive) {
            // Reverses onSearchClicked: the cancel button slides out and HideViewOnAnimationEnd
            // gets it for when the animation ends. The keyboard is hidden too.
            Animation animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0F, TranslateAnimation.RELATIVE_TO_SELF, 1.2f, TranslateAnimation.RELATIVE_TO_SELF, 0.0F, TranslateAnimation.RELATIVE_TO_SELF, 0.0F);
            animation.setDuration(300);
            View view = findViewById(AppIds.search_cancel_button);
            animation.setAnimationListener(new HideViewOnAnimationEnd(this, view));
            view.startAnimation(animation);
            searchFlipper.showPrevious();
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
            searchActive = false;
            // Clearing the text fires afterTextChanged, so handleSearchEvent gets TEXT_CHANGED
            // with no text and returns the state to IDLE.
            searchEditText.setText("");
            searchEditText.clearFocus();
        }
    }

    public void onRemoveButtonClicked(View v) {
        Log log = ContentDrawer.log;
        // The section is deleted whether or not it is an account. If an account has the same id, a
        // confirmation dialog shows with the service title put into the message, and
        // DismissDialogListener gets that id.
        String id = Section.idOf((DrawerItem) v.getTag());
        if (id != null) {
            FlipboardManager.instance.getUser().deleteSectionById(id);
            Account account = FlipboardManager.instance.getUser().findAccount(id);
            if (account != null) {
                DialogBuilder builder = new DialogBuilder();
                builder.setTitle(getString(StringIds.remove_account_title));
                String message = getString(StringIds.remove_account_message);
                ConfigService service = FlipboardManager.instance.getConfigService(account.getService());
                String formatted = Strings.format(message, service.getTitle());
                builder.setMessage(formatted);
                builder.setPositiveButton(StringIds.remove_account_confirm);
                builder.setNegativeButton(StringIds.remove_account_cancel);
                builder.setListener(new DismissDialogListener(ContentDrawerActivity.this, id));
                builder.show(getSupportFragmentManager(), "remove_account");
            }
            Log doneLog = ContentDrawer.log;
        }
    }

    public void onPopularSearchClicked(View v) {
        TextTarget searchButton = (TextTarget) v;
        // setText("") and append each fire afterTextChanged, so the chosen suggestion starts the
        // normal debounced search. Appending leaves the cursor at the end of the text.
        searchEditText.setText("");
        searchEditText.append(searchButton.getText());
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        UserSession user = FlipboardManager.instance.getUser();
        // Cleanup only runs when the user has state. Listeners are detached so later text changes
        // cannot reach this destroyed activity.
        if (user.hasUserState()) {
            if (searchEditText != null) {
                searchEditText.setOnEditorActionListener(null);
                searchEditText.removeTextChangedListener(ContentDrawerActivity.this);
            }
            // Queued sections are fetched only when online and the manager is not shutting down.
            // Sections that are already loaded are skipped, and the list is cleared after the task
            // starts.
            if (pendingSections != null && Connectivity.instance.isConnected() && !FlipboardManager.instance.isShuttingDown()) {
                FeedUpdateTask task = FlipboardManager.instance.getSelf().createFeedUpdateTask(user, true);
                for (Section s : this.pendingSections) {
                    if (!s.isLoaded()) {
                        task.loadSection(s);
                    }
                }
                task.start();
                pendingSections = null;
            }
        }
    }

    @Override
    protected void onStop() {
        // The search state goes into a fresh bundle kept on FlipboardManager, and
        // restoreFromBundle reads it back when no system bundle comes.
        Bundle savedSectionState = new Bundle();
        onSaveInstanceState(savedSectionState);
        FlipboardManager.instance.savedState = savedSectionState;
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        startNavigationEvent(0);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("state_search_active", searchActive);
        // Saved by enum name; onRestoreInstanceState turns it back with valueOf.
        outState.putString("state_state", searchState.name());
        outState.putString(searchTextExtra, searchEditText.getText().toString());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Expects a bundle written by onSaveInstanceState. If "state_state" is missing,
        // SearchState.valueOf gets null and throws.
        searchActive = savedInstanceState.getBoolean("state_search_active");
        searchState = SearchState.valueOf(savedInstanceState.getString("state_state"));
        searchEditText.setText(savedInstanceState.getString(searchTextExtra));
    }

    /**
     * Each call replaces the current event without submitting it. Callers that must keep the old
     * one call endNavigationEvent first, as openAccount does.
     */
    private void startNavigationEvent(int oldTapCount) {
        navigationEvent = new UsageEvent("navigation");
        navigationEvent.set("type", "drawerSelected");
        navigationEvent.set("tap", Integer.valueOf(oldTapCount));
    }

    @Override
    protected void onPause() {
        endNavigationEvent();
        super.onPause();
    }

    private void endNavigationEvent() {
        if (navigationEvent != null) {
            // Duration is the time from the event's startTime to now, in milliseconds, set just
            // before submitting.
            navigationEvent.duration = System.currentTimeMillis() - navigationEvent.startTime;
            navigationEvent.submit();
        }
    }

    final void addPendingSection(Section section) {
        if (pendingSections == null) {
            pendingSections = new ArrayList<Section>(4);
        }
        pendingSections.add(section);
    }

    /**
     * When offline, only a no-network toast is shown. Otherwise the path is recorded, the section
     * is added to the user if its local id is not found, and the section activity starts with
     * extras asking it to finish other section activities and update if needed.
     */
    private void openSection(Section section) {
        if (!Connectivity.instance.isConnected()) {
            MessageToast.showMessage(ContentDrawerActivity.this, getString(StringIds.no_network));
        } else {
            String currentTitle = currentSectionName();
            boolean accountSection = hasAccountSection();
            // In an account section the first path element is "Accounts" and the service is
            // recorded too; otherwise the current section name is used and no service is set.
            recordSelectionPath(accountSection ? "Accounts" : currentTitle, section.getTitle(), section.getSectionId(), accountSection ? section.getService() : null);
            reloadSections();
            if (flipboardManager.getUser().findSection(section.getLocalId()) == null) {
                flipboardManager.getUser().addSection(section);
            }
            Intent intent = section.createIntent(ContentDrawerActivity.this, "contentguide");
            intent.putExtra("should_finish_other_section_activites", true);
            intent.putExtra("update_section_if_needed", true);
            startActivity(intent);
        }
    }

    protected abstract boolean hasAccountSection();

    private void recordSelectionPath(String a, String b, String c, String d) {
        if (navigationEvent != null) {
            // Only a, b and c form the selection path; d is stored separately as the service when
            // non-null.
            Object[] currentPath = {a, b, c};
            navigationEvent.set("selectionPath", currentPath);
            if (d != null) {
                navigationEvent.set("service", d);
            }
        }
    }

    public void consume(View v) {
    }

    public void login(View v) {
        Log log = ContentDrawer.log;
        Object[] logArgs = {v};
        startActivity(new Intent(ContentDrawerActivity.this, LoginActivity.class));
    }

    public void createAccount(View v) {
        Log log = ContentDrawer.log;
        Object[] logArgs = {v};
        // 7737 is the request code onActivityResult matches to finish this screen after an account
        // is created.
        startActivityForResult(new Intent(ContentDrawerActivity.this, CreateAccountActivity.class), 7737);
    }

    public void startVoiceRecognitionActivity(View v) {
        // Request code 1234 sends the recognizer results back to onActivityResult.
        Intent intent = createSpeechIntent(ContentDrawerActivity.this);
        startActivityForResult(intent, 1234);
    }

    private static Intent createSpeechIntent(Context context) {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, FlipboardApplication.instance.getPackageName());
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, context.getResources().getString(StringIds.voice_search_prompt));
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_WEB_SEARCH);
        // Asks for one result, which onActivityResult reads at index 0.
        intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
        return intent;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The first recognized phrase replaces the search text. This fires TEXT_CHANGED, and
        // onSearchClicked opens the search panel if it is closed.
        if (requestCode == 1234 && resultCode == RESULT_OK) {
            ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            searchEditText.setText("");
            searchEditText.append(matches.get(0));
            onSearchClicked(searchEditText);
        } else if (requestCode == 7747) {
            if (resultCode == RESULT_OK) {
                reloadSections();
            }
        } else if (requestCode == 7737) {
            if (resultCode == RESULT_OK) {
                finish();
            }
        }
        // The superclass sees every result, including codes handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }


    
    @Override
    public boolean onSearchRequested() {
        // When more than two views are stacked, all but the root and the top are removed before
        // popToRoot. For example, four children give removeViews(1, 2), leaving indexes 0 and 1.
        // With two views a single pop is enough.
        if (!drawerFlipper.isAtRoot()) {
            if (drawerFlipper.getChildCount() > 2) {
                drawerFlipper.removeViews(1, drawerFlipper.getChildCount() - 2);
                drawerFlipper.popToRoot();
            } else {
                drawerFlipper.popView();
            }            
        }
        View view = drawerFlipper.getCurrentView();
        View searchTerm = view.findViewById(AppIds.search_field);
        searchTerm.requestFocus();
        return true;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DrawerItem item = (DrawerItem) parent.getAdapter().getItem(position);
        // Link items open their remote id when there is one and touch neither the tap count nor
        // the view stack.
        if (item.isLink()) {
            if (item.getRemoteId() != null) {
                FlipboardManager.instance.openRemoteItem(ContentDrawerActivity.this, item.getRemoteId(), null);
            }
        } else {
            if (navigationEvent != null) {
                // The tap count starts at 1 if it is missing or zero and then goes up by one per
                // click; after onResume sets 0, three clicks leave it at 3.
                if (navigationEvent.get("tap") != null && ((Integer) navigationEvent.get("tap")).intValue() > 0) {
                    navigationEvent.set("tap", new Integer(((Integer) navigationEvent.get("tap")).intValue() + 1));
                } else {
                    navigationEvent.set("tap", new Integer(1));
                }
            }
            // Any item with children opens a nested list, whatever its type. Only leaf items go
            // through the type switch, and types not listed there do nothing.
            if (item.getChildren() != null) {
                createDrawerView(item, true);
            } else {
                switch (item.getType()) {
                    case 4:
                        openSection(Section.create(item));
                        break;
                    case 5:
                        openAccount((ConfigService) item, true);
                        break;
                    case 7:
                        SearchResultItem resultItem = (SearchResultItem) item;
                        Section section = Section.create(item);
                        // Before opening, the result's service, category, section id, category
                        // list, category title and weight are tracked as a "Search Item Selected"
                        // event.
                        ApiResponse response = new ApiResponse();
                        response.put("service", resultItem.service);
                        response.put("category", resultItem.category);
                        response.put("sectionIdentifier", section.getSectionId());
                        response.put("categoryList", resultItem.categoryList);
                        response.put("categoryTitle", resultItem.categoryTitle);
                        response.put("weight", resultItem.weight);
                        UsageEvent.track("Search Item Selected", response);
                        openSection(section);
                        break;
                    case 8:
                        FolderItem folderItem = (FolderItem) item;
                        // A "feed" folder item opens as a section. A "folder" item with an id
                        // pushes a new list, and loadFolder fills it from that folder id. Other
                        // folder items do nothing.
                        if ("feed".equals(folderItem.type)) {
                            openSection(Section.create(item));
                        } else if ("folder".equals(folderItem.type) && folderItem.folderId != null) {
                            ConfigService folderSection =  FlipboardManager.instance.getConfigService(folderItem.service);
                            ContentDrawerView drawerView = (ContentDrawerView) View.inflate(ContentDrawerActivity.this, LayoutRes.content_drawer_view, null);
                            // the folder's next pages are fetched from its service, as an account's are
                            drawerView.setFeedId(folderItem.service);
                            drawerView.listView.setOnItemClickListener(this);
                            FLActionBar actionBar = (FLActionBar) drawerView.findViewById(AppIds.action_bar);
                            actionBar.showUpButton(true, true);
                            drawerFlipper.pushView(drawerView);
                            loadFolder(drawerView, folderSection, folderItem.folderId);
                        }
                        break;
                    case 9:
                        // Expands the search section in place; no view is pushed.
                        SearchSection searchSection = (SearchSection) item;
                        searchSection.expand();
                        break;
                }
            }
        }
    }

    private ContentDrawerView createDrawerView(DrawerItem item, boolean queueMode) {
        ContentDrawerView drawerView = (ContentDrawerView) View.inflate(ContentDrawerActivity.this, LayoutRes.content_drawer_view, null);
        ((FLActionBar) drawerView.findViewById(AppIds.action_bar)).showUpButton(true, true);
        // The list shows the item's children directly; no fetch is made here.
        drawerView.adapter.setItems(item.getChildren());
        drawerView.listView.setOnItemClickListener(this);
        drawerView.setNameAndDescription(item.getTitle(), item.getDescription());
        drawerView.setFeedId(item.getRemoteId());
        if (item.getType() == 3) {
            SectionGroupItem sectionGroupItem = (SectionGroupItem) item;
            // Only the favorites group gets an edit button, with its message cleared.
            if (sectionGroupItem.groupId != null && sectionGroupItem.groupId.equals(favoritesSectionKey)) {
                drawerView.showMessage(null);
                drawerView.showEditButton();
            }
        }
        // In queue mode the view is pushed on the stack. Otherwise it is appended and shown at
        // once with setDisplayedChild.
        if (queueMode) {
            drawerFlipper.pushView(drawerView);
        } else {
            drawerFlipper.addView(drawerView);
            drawerFlipper.setDisplayedChild(drawerFlipper.indexOfChild(drawerView));
        }
        return drawerView;
    }

    protected final void openAccount(ConfigService item, boolean queueMode) {
        // There are three cases. If the user has this account, its content list opens. If the
        // service is "flipboard", the account view opens. Otherwise the service login activity
        // starts, which needs a network connection.
        if (FlipboardManager.instance.getUser().findAccount(item.service) != null) {
            if (navigationEvent == null) {
                startNavigationEvent(0);
            }
            // The current event is submitted with the account in its path, and a new event starts
            // carrying the old tap count, so later clicks keep counting from it.
            int oldTapCount = navigationEvent.get("tap") != null ? ((Integer) navigationEvent.get("tap")).intValue() : 0;
            recordSelectionPath("Accounts", item.getTitle(), item.service, item.getTitle());
            endNavigationEvent();
            startNavigationEvent(oldTapCount);
            ContentDrawerView drawerView = (ContentDrawerView) View.inflate(ContentDrawerActivity.this, LayoutRes.content_drawer_view, null);
            drawerView.setFeedId(item.service);
            drawerView.showLoadMoreButton();
            if (queueMode) {
                drawerFlipper.pushView(drawerView);
            } else {
                drawerFlipper.addView(drawerView);
            }
            FLActionBar actionBar = (FLActionBar) drawerView.findViewById(AppIds.action_bar);
            actionBar.showUpButton(true, true);
            // Browsable accounts fetch their first page. Others show an empty-state message, whose
            // format gets the account title three times, and hide the content view.
            if (item.browsable) {
                loadFolder(drawerView, item, null);
            } else {
                FLStaticTextView emptyAccountTitle = (FLStaticTextView) drawerView.findViewById(AppIds.account_empty_text);
                emptyAccountTitle.setText(Strings.format(getString(StringIds.account_empty_message), item.getTitle(), item.getTitle(), item.getTitle()));
                drawerView.visible = false;
                View emptyAccountView = drawerView.findViewById(AppIds.account_empty_view);
                emptyAccountView.setVisibility(View.VISIBLE);
                View emptyFolderView = drawerView.findViewById(AppIds.account_content_view);
                emptyFolderView.setVisibility(View.GONE);
            }
            drawerView.setNameAndDescription(item.getTitle(), item.getDescription());
            drawerView.listView.setOnItemClickListener(this);
            // Called after both branches, so the new view is shown even when it was only appended.
            drawerFlipper.setDisplayedChild(drawerFlipper.indexOfChild(drawerView));
        } else if (item.service.equals("flipboard")){
            Log log = ServiceRegistry.log;
            View flipboardDetailView = View.inflate(ContentDrawerActivity.this, LayoutRes.flipboard_account_view, null);
            FLActionBar actionBar = (FLActionBar) flipboardDetailView.findViewById(AppIds.action_bar);
            actionBar.showUpButton(true, true);
            drawerFlipper.addView(flipboardDetailView);
            drawerFlipper.setDisplayedChild(drawerFlipper.indexOfChild(flipboardDetailView));
        }else {
            Log log = ServiceRegistry.log;
            if (!Connectivity.instance.isConnected()) {
                MessageToast.showMessage(ContentDrawerActivity.this, getString(StringIds.no_network));
            } else {
                Intent intent = new Intent(ContentDrawerActivity.this, ServiceLoginActivity.class);
                intent.putExtra("service", item.service);
                recordSelectionPath("Accounts", item.getTitle(), item.service, item.getTitle());
                reloadSections();
                startActivity(intent);
            }
        }
    }
    
    protected final void showCurrentItem(int itemIndex) {
        // Rebuilds the stack from the sync manager's current item. Every view above the root is
        // removed, then one list of the item's children is added and shown.
        DrawerItem item = flipboardManager.getSyncManager().getCurrentItem();
        if (item.getChildren() != null) {
            if (drawerFlipper.getChildCount() > 1) {
                drawerFlipper.removeViews(1, drawerFlipper.getChildCount() - 1);
            }
            final ContentDrawerView drawerView = createDrawerView(item, false);
            if (itemIndex > 0) {
                // The selection counts back from the end of the list: with 10 rows and itemIndex
                // 3, row 7 is selected. An itemIndex of zero or less leaves the default position.
                drawerView.listView.setSelection(drawerView.listView.getCount() - itemIndex);
            }
        }
    }
    /**
     * A null startAt asks for the first page. ContentDrawerTargetsCallback gets the drawer view
     * and service so it can fill that view.
     */
    private void loadFolder(ContentDrawerView drawerView, ConfigService folderSection, String startAt) {
        UserSession user = FlipboardManager.instance.getUser();
        FlipboardManager.instance.getSelf().fetchPage(user, folderSection, startAt, new ContentDrawerTargetsCallback(ContentDrawerActivity.this, drawerView, folderSection));
    }

    
    // Search

    final int delayMillis = 1500;
    final int defaultTab = 1;
    final int maxRecentItems = 6;
    /**
     * Reset to 0 by each runSearch and raised by handleSearchResult for every counted result.
     */
    protected int resultCount;

    /**
     * Search state machine: IDLE with no text, DELAYING while the debounce timer waits, SEARCHING
     * while a request runs, and DONE after it completes. Only handleSearchEvent and
     * onRestoreInstanceState change it.
     */
    SearchState searchState = SearchState.IDLE;
    /**
     * The listener for the latest query; result events are accepted only when their first argument
     * is this exact object.
     */
    SearchCallback searchRequest;
    
    @Override
    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        boolean consumed = false;
        // Only the search action is consumed; other editor actions are passed on by returning
        // false.
        if (i == EditorInfo.IME_ACTION_SEARCH) {
            handleSearchEvent(SearchEvent.ENTER_PRESSED);
            consumed = true;
        }
        return consumed;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        handleSearchEvent(SearchEvent.TEXT_CHANGED);
    }

    final void postSearchEvent(SearchEvent e, Object... args) {
        // Instead of calling handleSearchEvent directly, the event and its arguments go to a
        // DispatchSearchEvent posted with postToMain.
        FlipboardManager.instance.postToMain(new DispatchSearchEvent(ContentDrawerActivity.this, e, args));
    }

    final void handleSearchEvent(SearchEvent event, Object... args) {
        SearchState curState = searchState;
        switch (event) {
            case TEXT_CHANGED:
                cancelDelayTimer();
                // A non-empty query restarts the 1500 ms debounce, so typing "abc" quickly
                // schedules three timers but only the last one fires. Whitespace-only text counts
                // as empty and returns to IDLE.
                if (!hasSearchText()) {
                    searchState = SearchState.IDLE;
                    showSearchMessage("", false);
                } else {
                    showSearchMessage(getString(StringIds.searching), true);
                    showSearchProgress();
                    searchState = SearchState.DELAYING;
                    cancelDelayTimer();
                    delayTimerTask = new DelayTimerTask(ContentDrawerActivity.this);
                    FlipboardManager.instance.sharedTimer.schedule(delayTimerTask, delayMillis);
                }
                break;

            case ENTER_PRESSED:
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                cancelDelayTimer();
                // Enter only cuts the debounce short. In IDLE, SEARCHING or DONE nothing more
                // happens besides hiding the keyboard and cancelling any timer.
                if (searchState == SearchState.DELAYING) {
                    if (!hasSearchText()) {
                        searchState = SearchState.IDLE;
                    } else {
                        showSearchMessage(getString(StringIds.searching), true);
                        showSearchProgress();
                        searchState = SearchState.SEARCHING;
                        runSearch();
                    }
                }
                break;

            case DELAY_TIMER_FIRED:
                // A timer that fires after the state has left DELAYING is ignored.
                if (searchState == SearchState.DELAYING) {
                    if (!hasSearchText()) {
                        searchState = SearchState.IDLE;
                    } else {
                        searchState = SearchState.SEARCHING;
                        runSearch();
                    }
                }
                break;

            case SEARCH_ONE_RESULT:
                // Results from an older request, or results that come after the state has left
                // SEARCHING, are dropped.
                if (args[0] == searchRequest && searchState == SearchState.SEARCHING) {
                    handleSearchResult((SearchResultItem) args[1]);
                }
                break;

            case SEARCH_COMPLETE:
                if (args[0] == searchRequest && searchState == SearchState.SEARCHING) {
                    showSearchMessage(getString(StringIds.search_done), false);
                    searchState = SearchState.DONE;
                }
                break;
        }
        // The view is switched only when the state changed. An idle search panel shows the
        // suggestions; every other new state shows the main child.
        if (curState != searchState) {
            Log log = activityLog;
            Object[] logArgs = {curState, searchState, event};
            if (searchState == SearchState.IDLE && searchActive) {
                if (searchFlipper.getDisplayedChild() != 1) {
                    searchFlipper.setDisplayedChild(1);
                }
            } else {
                showMainView();
            }
        }
    }

    protected void showMainView() {
        if (searchFlipper.getDisplayedChild() != 0) {
            searchFlipper.setDisplayedChild(0);
        }    
    }

    abstract void showSearchProgress();

    /**
     * Posted to the main thread through SetSearchText so it may be called from any thread.
     */
    private void showSearchMessage(String string, boolean visible) {
        FlipboardManager.instance.postToMain(new SetSearchText(ContentDrawerActivity.this, string, visible));
    }

    /**
     * Removes the section and pops the top drawer view; used by DismissDialogListener's target
     * with the id from onRemoveButtonClicked.
     */
    public void dismissSection(String id) {
        FlipboardManager.instance.getUser().deleteSectionById(id);
        drawerFlipper.popView();
    }

    private void cancelDelayTimer() {
        if (delayTimerTask != null) {
            delayTimerTask.cancel();
            delayTimerTask = null;
        }
    }

    final void runSearch() {
        // The count is reset even when there is no text or no network, in which case no request is
        // made.
        resultCount = 0;
        if (hasSearchText()) {
            if (!Connectivity.instance.isConnected()) {
                MessageToast.showMessage(ContentDrawerActivity.this, getString(StringIds.no_network));
            } else {
                String query = searchEditText.getText().toString().trim();
                // Replacing searchRequest makes handleSearchEvent ignore callbacks still coming to
                // the previous listener.
                searchRequest = new SearchResultListener(ContentDrawerActivity.this, query);
                FlipboardManager.instance.getSelf().search(FlipboardManager.instance.getUser(), query, searchRequest);
                showMainView();
            }
        }
    }

    boolean handleSearchResult(SearchResultItem result) {
        FlipboardManager manager = FlipboardManager.instance;
        // Must run on the UI thread, which the manager asserts.
        FlipboardManager.assertUiThread();

        boolean updated = false;
        // A result with enablesFlipster turns that flag on the first time and warns the user. It
        // is not counted, and the method returns false for it.
        if (result.enablesFlipster) {
            Log log = Log.main;
            Object[] logArgs = {FlipboardManager.instance.flipsterEnabled};
            if (!FlipboardManager.instance.flipsterEnabled) {
                FlipboardManager.instance.setFlipsterEnabled(true);
                MessageToast.showWarning(ContentDrawerActivity.this, "Flipster enabled. You can disable it in Settings.");
            }
        } else {
            resultCount++;
            updated = true;
        }
        return updated;
    }

    private boolean hasSearchText() {
        // Trimmed, so "  " counts as no text.
        return searchEditText.getText().toString().trim().length() > 0;
    }


    @Override
    public int compare(Object left, Object right) {
        DrawerItem lhs = (DrawerItem) left;
        DrawerItem rhs = (DrawerItem) right;
        int val;
        float val1 = getSortScore(lhs);
        float val2 = getSortScore(rhs);

        // Higher scores sort first: scores 0.8 on the left and 0.5 on the right give 0.5 - 0.8 <
        // 0, so -1, and the left item comes first.
        if (val2 != val1) {
            val = val2 - val1 > 0 ? 1 : -1;
        } else {
            // Arrange by title if their scores are equal
            String title1 = getSortLabel(lhs);
            String title2 = getSortLabel(rhs);
            // Equal scores with two different non-null labels sort by label in String.compareTo
            // order. Otherwise the higher weight comes first, and equal weights give 0.
            if (title1 != null && title2 != null && !title1.equals(title2)) {
                val = title1.compareTo(title2);
            } else {
                float weight1 = getSortWeight(lhs);
                float weight2 = getSortWeight(rhs);
                val = weight2 - weight1 > 0 ? 1 : weight2 == weight1 ? 0 : -1;
            }
        }
        return val;
    }

    /**
     * Scores come only from search results (7), scored items (1) and search sections (9); every
     * other type scores 0.
     */
    private static float getSortScore(DrawerItem item) {
        float score;
        if (item.getType() == 7) {
            score = ((SearchResultItem) item).score;
        } else if (item.getType() == 1) {
            score = ((ScoredItem) item).score;
        } else if (item.getType() == 9) {
            score = ((SearchSection) item).score;
        } else {
            score = 0;
        }
        return score;
    }

    /**
     * Search results sort by category, scored items by label, and search sections by title. Other
     * types have no label, so they fall through to weight.
     */
    private static String getSortLabel(DrawerItem item) {
        String name;
        if (item.getType() == 1) {
            name = ((ScoredItem) item).label;
        } else if (item.getType() == 7) {
            name = ((SearchResultItem) item).category;
        } else if (item.getType() == 9) {
            name = ((SearchSection) item).title;
        } else {
            name = null;
        }
        return name;
    }

    /**
     * Scored items weigh Float.MAX_VALUE so they win weight ties, search sections weigh -1 so they
     * lose, and other non-search types weigh 0.
     */
    private static float getSortWeight(DrawerItem item) {
        float weight;
        if (item.getType() == 1) {
            weight = Float.MAX_VALUE;
        } else if (item.getType() == 7) {
            weight = ((SearchResultItem) item).weight;
        } else if (item.getType() == 9) {
            weight = -1;
        } else {
            weight = 0;
        }
        return weight;
    }

    public static void openContentDrawer(FlipboardActivity activity) {
        openContentDrawer(activity, false);
    }

    public static void openContentDrawerOnAccount(FlipboardActivity activity) {
        openContentDrawer(activity, true);
    }

    /**
     * Opens the drawer on favorites at the given position.
     */
    public static void openContentDrawerAt(FlipboardActivity activity, int index) {
        Intent intent = createDrawerIntent(activity);
        intent.putExtra(openInFavoritesExtra, true);
        intent.putExtra(ContentDrawerPhoneActivity.favoritesPositionExtra, index);
        intent.putExtra(ContentDrawerPhoneActivity.shouldOpenExtra, true);
        startDrawer(activity, intent);
    }

    public static void openContentDrawerForSearch(FlipboardActivity activity) {
        Intent intent = createDrawerIntent(activity);
        intent.putExtra(searchRequestedExtra, true);
        intent.putExtra(ContentDrawerPhoneActivity.shouldOpenExtra, true);
        startDrawer(activity, intent);
    }

    public static void openContentDrawer(FlipboardActivity activity, boolean openInAccount) {
        Intent intent = createDrawerIntent(activity);
        Analytics.instance.logEvent("openedContentGuide");
        if (openInAccount) {
            intent.putExtra(openInAccountExtra, true);
        }
        intent.putExtra(ContentDrawerPhoneActivity.shouldOpenExtra, true);
        startDrawer(activity, intent);
    }

    private static Intent createDrawerIntent(Activity activity) {
        // Tablets get the tablet drawer activity, all other devices the phone one.
        return new Intent(activity, FlipboardApplication.instance.isTablet() ? ContentDrawerTabletActivity.class : ContentDrawerPhoneActivity.class);
    }

    private static void startDrawer(FlipboardActivity activity, Intent intent) {
        activity.startActivity(intent);
        // Tablets slide the drawer in, and phones switch with no animation.
        if (FlipboardApplication.instance.isTablet()) {
            activity.overridePendingTransition(AnimRes.drawer_slide_in, -1);
        } else {
            activity.overridePendingTransition(0, 0);
        }
    }


    /**
     * Unlike the other launchers, this always switches without animation and passes the starting
     * selection path.
     */
    public static void openContentGuide(Activity activity, String selectionPathStart) {
        Analytics.instance.logEvent("openedContentGuide");
        Intent intent = createDrawerIntent(activity);
        intent.putExtra(shouldOpenExtra, true);
        intent.putExtra(selectionPathExtra, selectionPathStart);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    /**
     * Subclasses refresh their section lists; called after opening a section, before a service
     * login, and when request code 7747 returns RESULT_OK.
     */
    public abstract void reloadSections();
}
