/*
 * Lets the user pick one of their accounts, or log in to another service, and the share targets to
 * use with it, then hands both back as the activity result. onCreate builds a flat list of header
 * and account rows, picks the current account from the intent's account key, and seeds the target
 * selection from the intent's targets or the account's subscription. Rows and section pages route
 * taps to onItemClick, and target loading calls back into addSectionItems. The static helpers give
 * those other classes access to the private selection methods. finish() writes selectedAccount and
 * selectedTargets into the result Intent, using the same extra keys the intent is read with.
 */
package flipboard.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

import flipboard.app.AppIds;
import flipboard.app.LayoutRes;
import flipboard.app.StringIds;
import flipboard.gui.TextTarget;
import flipboard.gui.actionbar.FLActionBar;
import flipboard.json.ApiResponse;
import flipboard.model.FolderItem;
import flipboard.model.ConfigService;
import flipboard.service.Account;
import flipboard.service.FlipboardManager;
import flipboard.util.SocialHelper;
import flipboard.util.TextUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Lets the user pick an account and its share targets, returned as the activity result.
 */
public class ChooseAccountActivity extends FlipboardActivity implements AdapterView.OnItemClickListener {
    /**
     * Hosts the account list page; onBackPressed calls close() on it when it has child views and
     * isOpen() is false.
     */
    AccountView accountView;

    /**
     * Mixed list of header entries and account entries, in the order the adapter shows them.
     */
    private List items;

    private ListView listView;
    private AccountAdapter adapter;

    /**
     * Changed only through setOverlay, which also drops selectedTargets whenever the account
     * reference changes.
     */
    Account selectedAccount;
    /**
     * Maps a normalized target key to its value; null until the first target is put, and reset to
     * null when the account changes.
     */
    ApiResponse selectedTargets;

    // builds a page listing the targets of a service; the list is filled once they are loaded
    static View createSectionPage(ChooseAccountActivity activity, ConfigService section, String title) {
        View page = View.inflate(activity, LayoutRes.chooseAccountPage, null);
        ((TextTarget) page.findViewById(AppIds.titleText)).setText(title);
        ((FLActionBar) page.findViewById(AppIds.actionBar)).configure(true, true);
        // The adapter starts empty and is handed to AccountLoadCallback with the empty-view
        // widgets, so rows and loading state are updated once the fetch answers.
        AccountAdapter sectionAdapter = new AccountAdapter(activity, activity, new ArrayList<>());
        ListView sectionList = (ListView) page.findViewById(AppIds.accountList);
        sectionList.setAdapter(sectionAdapter);
        // Target rows use the activity as their click listener, so taps there reach the same
        // onItemClick as the account list.
        sectionList.setOnItemClickListener(activity);
        View emptyView = page.findViewById(AppIds.emptyView);
        View emptyProgress = emptyView.findViewById(AppIds.emptyProgress);
        TextTarget emptyText = (TextTarget) emptyView.findViewById(AppIds.emptyText);
        // Until rows arrive, the list shows the empty view with a spinner and loading text.
        emptyProgress.setVisibility(View.VISIBLE);
        emptyText.setText(activity.getResources().getString(StringIds.loadingTargets));
        sectionList.setEmptyView(emptyView);
        activity.flipboardManager.getSelf().fetchShareLists(activity.flipboardManager.getUser(), section,
                new AccountLoadCallback(activity, sectionAdapter, section, emptyProgress, emptyText));
        return page;
    }

    static void removeUnselectedTargetsOf(ChooseAccountActivity activity, List list, Set set) {
        activity.removeUnselectedTargets(list, set);
    }

    static boolean selectTargetOf(ChooseAccountActivity activity, FolderItem target, ConfigService sourceSection) {
        return activity.selectTargetForSection(target, sourceSection);
    }

    static boolean setOverlayOf(ChooseAccountActivity activity, Account account) {
        return activity.setOverlay(account);
    }

    static boolean isTargetSelected(ChooseAccountActivity activity, String key) {
        return activity.selectedTargets != null && activity.selectedTargets.containsKey(key);
    }

    static boolean putTargetSelectionOf(ChooseAccountActivity activity, String key, String value, ConfigService sourceSection) {
        return activity.putTargetSelection(key, value, sourceSection);
    }

    static boolean hasSelectedTargets(ChooseAccountActivity activity) {
        return activity.selectedTargets != null && activity.selectedTargets.size() > 0;
    }

    /**
     * Flattens the map into alternating key and value strings, for example {a=x, b=y} becomes [a,
     * x, b, y]; entry order follows the map's iteration. Nothing is put when targets is null or
     * empty, so getSelectedTargets then returns null.
     */
    public static void putSelectedTargets(Intent intent, ApiResponse targets) {
        if (targets != null && targets.size() > 0) {
            ArrayList targetList = new ArrayList(targets.size() * 2);
            for (Map.Entry target : (Set<Map.Entry>) targets.entrySet()) {
                targetList.add(target.getKey());
                targetList.add(target.getValue().toString());
            }
            intent.putStringArrayListExtra("flipboard.extra.selectedShareTargets", targetList);
        }
    }

    public static ApiResponse getSelectedTargets(Intent intent) {
        ApiResponse selectedTargets = null;
        List<String> targetList = intent.getStringArrayListExtra("flipboard.extra.selectedShareTargets");
        if (targetList != null && targetList.size() > 0) {
            selectedTargets = new ApiResponse();
            // Reads pairs at even indices; stopping at size - 1 drops an odd trailing key, so a
            // list of 3 yields only the pair at 0 and 1.
            for (int i = 0; i < targetList.size() - 1; i += 2) {
                selectedTargets.put(targetList.get(i), targetList.get(i + 1));
            }
        }
        return selectedTargets;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returns early when already finishing, so the later code that builds the view and calls
        // setContentView is not run.
        if (isFinishing()) {
            // nothing to set up while finishing
            return;
        }

        // Account key that finish() writes under this same extra, so a previous result can be
        // passed back in to preselect it.
        String existingServiceId = getIntent().getStringExtra("flipboard.extra.selectedAccount");
        ApiResponse existingSelectedTargets = getSelectedTargets(getIntent());

        // build list items
        items = new ArrayList();
        AccountEntry currentEntry = null;

        for (ConfigService section : (List<ConfigService>) flipboardManager.getLoggedInServices()) {
            Account account = flipboardManager.getUser().findAccount(section.serviceName);
            // An account counts only when its service entry is enabled; the config used for its
            // rows is looked up by the account's own service.
            if (account != null && section.enabled) {
                ConfigService sourceSection = flipboardManager.getConfigService(account.getService());

                AccountEntry entry = new AccountEntry(account, sourceSection);
                items.add(entry);

                // The first entry whose account key equals the requested key wins; later matches
                // are ignored.
                if (currentEntry == null && account.getAccountKey().equals(existingServiceId)) {
                    currentEntry = entry;
                }
            }
        }

        // The header is appended last so that the reverse below puts it first; the account entries
        // then appear in the reverse of getLoggedInServices order.
        if (items.size() > 0) {
            items.add(AccountEntry.createHeader(getResources().getString(StringIds.loggedInAccountsHeader)));
        }

        Collections.reverse(items);

        // add services that are not logged in
        {
            boolean addedHeader = false;
            for (ConfigService section : (Collection<ConfigService>) flipboardManager.getServiceMap().values()) {
                // Enabled services that are not logged in go under a second header, added once and
                // only when at least one such service exists.
                if (section.enabled && !flipboardManager.getLoggedInServices().contains(section)) {
                    if (!addedHeader) {
                        items.add(AccountEntry.createHeader(getResources().getString(StringIds.otherServicesHeader)));
                        addedHeader = true;
                    }

                    AccountEntry entry = new AccountEntry(section);
                    items.add(entry);
                }
            }
        }

        // With no rows at all the activity finishes; selectedAccount is still null there, so
        // finish() reports RESULT_CANCELED.
        if (items.isEmpty()) {
            activityLog.info("No services logged in");
            finish();
        } else {
            // Without a key match, the list's first element is used.
            if (currentEntry == null) {
                currentEntry = (AccountEntry) items.get(0);
            }
            // Must run before the targets are seeded, because setOverlay clears selectedTargets
            // whenever the account changes.
            setOverlay(currentEntry.account);

            // Intent targets take priority; the account's subscription is the fallback only when
            // the intent carried none.
            if (null == existingSelectedTargets && null != selectedAccount) {
                existingSelectedTargets = selectedAccount.getSubscription();
            }

            // select the existing targets
            if (null != existingSelectedTargets) {
                for (Map.Entry target : (Set<Map.Entry>) existingSelectedTargets.entrySet()) {
                    // Each put goes through the toggle logic: a key repeated in the input would be
                    // removed again, and when the current service disallows multiple targets only
                    // the last put survives.
                    putTargetSelection((String) target.getKey(), target.getValue().toString(), currentEntry.serviceInfo);
                }
            }

            accountView = new AccountView(this, this);
            View content = View.inflate(this, LayoutRes.chooseAccountPage, null);
            TextTarget titleView = (TextTarget) content.findViewById(AppIds.titleText);
            titleView.setText(getResources().getString(StringIds.chooseAccountTitle));
            FLActionBar actionBar = ((FLActionBar) content.findViewById(AppIds.actionBar));
            actionBar.configure(true, true);

            adapter = new AccountAdapter(this, this, items);
            listView = (ListView) content.findViewById(AppIds.accountList);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);
            accountView.setContent(content, adapter);
            setContentView(accountView);
        }
    }

    @Override
    public void finish() {
        // A null selectedAccount means no choice was made, so the caller gets RESULT_CANCELED and
        // no data Intent.
        if (selectedAccount == null) {
            setResult(RESULT_CANCELED);
        } else {
            // Hey, don't forget to set your results!
            Intent intent = new Intent();
            intent.putExtra("flipboard.extra.selectedAccount", selectedAccount.getAccountKey());
            putSelectedTargets(intent, selectedTargets);
            setResult(RESULT_OK, intent);
        }
        super.finish();
    }

    @Override
    public void onBackPressed() {
        if (accountView.getChildCount() > 0 && !accountView.isOpen()) {
            accountView.close();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // While an app update is available, taps are ignored entirely.
        if (!FlipboardManager.instance.hasUpdateAvailable()) {
            Object tag = view.getTag();
            // Rows for services not yet logged in open the login dialog with a
            // ChooseAccountCallback for that row; any other row only toggles the checkbox inside
            // it.
            if (tag != null && tag instanceof AccountEntry && ((AccountEntry) tag).type == AccountEntryType.nonaccountservice) {
                // authenticate service
                SocialHelper.showLoginDialog(this, ((AccountEntry) tag).serviceInfo, new ChooseAccountCallback(this, tag));
            } else {
                CheckBox checkBox = (CheckBox) view.findViewById(AppIds.checkBox);
                checkBox.toggle();
            }
        }
    }

    /**
     * True when the selected account's service takes several share targets at once.
     */
    final boolean isMultiSelect() {
        // Without an account, or when its service has no config entry, single selection is
        // assumed.
        if (selectedAccount == null) {
            return false;
        }
        ConfigService service = flipboardManager.getConfigService(selectedAccount.getService());
        return service != null && service.allowMultiple;
    }

    private boolean setOverlay(Account account) {
        // Compares references, so passing the already selected account keeps the existing targets
        // and returns false.
        boolean changed = account != selectedAccount;
        if (changed) {
            selectedAccount = account;
            selectedTargets = null;
        }
        return changed;
    }

    private boolean selectTargetForSection(FolderItem target, ConfigService sourceSection) {
        // Keys are normalized so that the same target always maps to one map entry regardless of
        // how serviceKey was written.
        String key = TextUtil.normalize(target.serviceKey);
        return putTargetSelection(key, target.getValue(), sourceSection);
    }

    private boolean putTargetSelection(String key, String value, ConfigService sourceSection) {
        // A null key changes nothing and returns false; the map is created lazily only for a real
        // key.
        if (key != null) {
            if (selectedTargets == null) {
                selectedTargets = new ApiResponse();
            }
            // canonical target selection
            if (selectedTargets.containsKey(key)) {
                // Acts as a toggle that never empties the map: with {a, b} selected, putting a
                // leaves {b} and returns true; with only {a}, putting a keeps {a} and returns
                // false.
                if (selectedTargets.size() > 1) {
                    selectedTargets.remove(key);
                    return true;
                }
                // removing our last target is a no-op
                return false;
            } else {
                // target not selected yet
                if (!sourceSection.allowMultiple) {
                    // if only one target is allowed, any previous selectedTargets are replaced
                    selectedTargets.clear();
                }
                // For a single-target service, selecting b while {a} is held gives {b}; for a
                // multi-target service it gives {a, b}.
                selectedTargets.put(key, value);
                return true;
            }
        }
        return false;
    }

    /**
     * Removes from the caller's set every normalized key present anywhere in the item tree, so
     * what remains are keys that no longer exist there. An item with a serviceKey is never
     * descended into, even if it has children.
     */
    private void removeUnselectedTargets(List<FolderItem> items, Set<String> unselectedTargets) {
        for (FolderItem item : items) {
            if (item.serviceKey != null) {
                unselectedTargets.remove(TextUtil.normalize(item.serviceKey));
            } else if (item.children != null) {
                removeUnselectedTargets(item.children, unselectedTargets);
            }
        }
    }

    /**
     * Flattens the target tree into the adapter: each folder with children becomes a header
     * followed by its contents, recursively. Items with neither children nor a serviceKey are
     * skipped, and item.type must be non-null.
     */
    final void addSectionItems(List<FolderItem> items, AccountAdapter adapter, ConfigService sourceSection, boolean isTargetsPersonal) {
        for (FolderItem item : items) {
            if (item.type.equals("folder") && item.children != null) {
                adapter.add(AccountEntry.createHeader(item.title));
                addSectionItems(item.children, adapter, sourceSection, isTargetsPersonal);
            } else if (item.serviceKey != null) {
                // For personal target lists, selectable items are marked selected while being
                // listed; since selection toggles, an already selected key is removed again
                // whenever more than one target is held.
                if (isTargetsPersonal) {
                    if (item.selectable) {
                        selectTargetForSection(item, sourceSection);
                    }
                }
                adapter.add(new AccountEntry(item, sourceSection));
            }
        }
    }
}
