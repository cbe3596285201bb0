/*
 * Keeps one user's session: accounts keyed by "service:userId", an ordered list of sections that
 * begins with a fixed cover-stories section, a list of hidden sections, and the synced user state
 * (the adopted revision plus a pending copy). Local edits to sections, mutes and blocks go through
 * requestSync, which applies a request under syncLock and, when it goes ahead, rebuilds
 * pendingState from the sections and queues a save. Server changes come the other way:
 * syncWithListener asks the client for the current revision, and applyUserState adopts a new state
 * by removing, adding and repositioning sections. Storage and network work goes to named
 * FlipboardManager task queues ("userstate", "accounts", "sections"), and UI work is posted to the
 * main thread. Observers of this list receive SyncEvent notifications such as SECTIONS_CHANGED and
 * the start and end of a sync.
 */
package flipboard.service;

import android.content.SharedPreferences;

import flipboard.activities.LaunchActivity;
import flipboard.app.FlipboardApplication;
import flipboard.io.Connectivity;
import flipboard.io.UsageEvent;
import flipboard.json.ApiResponse;
import flipboard.json.Serializer;
import flipboard.model.AccountData;
import flipboard.model.FeedItem;
import flipboard.model.MuteFilter;
import flipboard.model.SectionData;
import flipboard.model.ConfigService;
import flipboard.model.UserState;
import flipboard.util.ActivityCallback;
import flipboard.util.Log;
import flipboard.util.Observer;
import flipboard.util.ObserverList;
import flipboard.util.Strings;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * ObserverList holds the observers that notifyObservers reaches. The preference listener keeps the
 * status-update filter in step with the setting.
 */
public class UserSession extends ObserverList implements SharedPreferences.OnSharedPreferenceChangeListener {
    public static final Log LOG = Log.getLog("service");
    private final int sentinel = 0;
    /**
     * Added as an observer to every section that addSectionAt inserts.
     */
    final Observer listener;
    /**
     * Keyed by service + ":" + userId, which is how hasAccountFor and updateAccounts look accounts
     * up. findAccount scans the values by service instead.
     */
    public final Map<String, Account> accounts = new HashMap<>();
    public String uid; // non-final for the setUid() case below
    /**
     * A copy-on-write list, so loops here can run while tasks insert or remove sections.
     * sortSections swaps in a new list object, so a reference kept from before a sort still shows
     * the old order.
     */
    public List<Section> sections = new CopyOnWriteArrayList<>();
    public List<Section> pendingSections = new CopyOnWriteArrayList<>();
    /**
     * Never removed by removeSection, left out of uploaded state entries, and treated as index -1
     * by moveSection.
     */
    Section coverStories;
    /**
     * Searched before the visible sections by findSection, but never added to pendingState.
     */
    List<Section> hiddenSections = new ArrayList<>();
    TimerTask syncTimerTask;
    /**
     * currentState is the last state adopted from the server. pendingState is a copy of it plus
     * the local section entries, built in requestSync; a non-null pendingState counts as an
     * unsaved write.
     */
    UserState currentState;
    UserState pendingState;
    long lastSyncTime;
    private long lastRefreshTime;
    long lastStateTime;
    /**
     * Guards pendingState, syncTimerTask and the checks in requestSync, so a timed save and a new
     * request don't interleave.
     */
    Object syncLock = new Object();
    /**
     * True while applyUserState rewrites the list. requestSync then returns before building a
     * pending state, so a half-applied list is never uploaded. The request's own change is still
     * applied.
     */
    boolean syncing;
    /**
     * One-shot observers added by syncWithListener. setSyncState removes them when a sync succeeds
     * or fails.
     */
    private ArrayList<Observer> syncListeners = new ArrayList<>();
    /**
     * While this is SYNC_STARTED, syncWithListener doesn't ask for the revision again.
     */
    private SyncEvent syncState;
    private boolean showStatusUpdates;

    /**
     * Queues loading of the user state (only with a real uid), the accounts and the sections.
     * Results arrive later through those tasks and FinishLoadingSectionsTask, which is posted to
     * the main thread. Preferences are read here and followed after that.
     */
    public UserSession(String uid) {
        this.uid = uid;
        this.listener = new UserSectionObserver(this);
        registerUserStateListener();

        if (hasUid()) {
            FlipboardManager.instance.runTask("userstate", new LoadUserStateTask(this));
        }

        FlipboardManager.instance.runTask("accounts", new LoadAccountsTask(this));

        final ArrayList<Section> unorderedSections = new ArrayList<>();
        final FlipboardManager manager = FlipboardManager.instance;
        // 600000 ms is ten minutes since the last sync. The flag is handed to both loading tasks.
        final boolean refreshDue = System.currentTimeMillis() - lastSyncTime >= 600000;
        manager.runTask("sections", new LoadSectionsTask(this, unorderedSections, refreshDue));

        // Created here when no cover-stories section has been set by the time of this check. It is
        // added as non-private and marked for a fetch.
        if (coverStories == null) {
            coverStories = new Section("auth/flipboard/coverstories", "Cover Stories", "", "", false);
            addSection(coverStories, false);
            coverStories.setNeedsRefresh(true);
        }

        manager.postToMain(new FinishLoadingSectionsTask(this, manager, unorderedSections, refreshDue));

        SharedPreferences prefs = manager.prefs;
        showStatusUpdates = prefs.getBoolean("show_status_updates", true);
        prefs.registerOnSharedPreferenceChangeListener(this);

        // Both values differ from SYNC_STARTED, so the first syncWithListener call always asks the
        // client.
        syncState = hasUserState() ? SyncEvent.SYNC_SUCCEEDED : SyncEvent.SYNC_FAILED;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (key.equals("show_status_updates")) {
            showStatusUpdates = sharedPreferences.getBoolean("show_status_updates", true);
        }
    }

    @SuppressWarnings("unused")
	public final void setUid(String uid2) {
        // "0" marks an anonymous session and can't become a real uid.
        if (uid2.equals("0")) {
            throw new IllegalArgumentException("cannot set a user's uid to 0");
        }
        // A uid can be set only once. Setting the same value again does nothing; a different value
        // throws.
        if (hasUid()) {
            if (!uid.equals(uid2)) {
                throw new IllegalArgumentException(Strings.format("warning new uid doesn't match existing: %s vs %s", uid2, uid));
            }
        } else {
            // Turns an anonymous session into a real one. Sections migrate to the new uid, this
            // becomes the current user, and listeners and user state are registered and refreshed;
            // registerUserStateListener did nothing while the uid was "0".
            this.uid = uid2;
            final long startTime = System.currentTimeMillis();
            final FlipboardManager manager = FlipboardManager.instance;
            manager.runTask("sections", new MigrateSectionsTask(this, uid2));
            manager.setCurrentUser(this);
            manager.notifySectionsReset();
            registerUserStateListener();
            refreshUserState();
            manager.reregisterPush();

            ApiResponse extras = new ApiResponse();
            // Logs the install source with the activation, falling back to "other" when the
            // preference is missing.
            extras.put("activatedBy", manager.prefs.getString("installed_version", "other"));
            UsageEvent.logEvent("activation", extras);
        }
    }


    public final boolean isFlipboardAccountMissing() {
        return findAccount("flipboard") == null;
    }

    public final boolean hasUid() {
        // 0 is a magic string equivalent to anonymous.
        return !uid.equals("0");
    }

    public final boolean hasUserState() {
        return currentState != null;
    }

    /**
     * Returns the first account whose service matches. When a service has several accounts,
     * HashMap iteration order decides which one comes back.
     */
    public final Account findAccount(String service) {
        Account account = null;

        for (Account acct : accounts.values()) {
            if (acct.getService().equals(service)) {
                account = acct;
                break;
            }
        }

        return account;
    }

    public final boolean hasAccount(String service) {
        return findAccount(service) != null;
    }

    /**
     * Same "service:userId" key format as updateAccounts.
     */
    public final boolean hasAccountFor(String service, String username) {
        return accounts.get(service + ":" + username) != null;
    }

    /**
     * A sign-in or a feed names an account of this user: the user's accounts are fetched when it
     * is not known here yet.
     */
    public final void fetchAccountIfMissing(String service, String userId) {
        if (service != null && !hasAccountFor(service, userId)) {
            fetchUpdates((Runnable) null);
        }
    }

    /**
     * Makes the account set match the union of both lists. Accounts missing from both are queued
     * for removal, then every given account is queued to be added again, with defaults built by
     * the two-argument constructor. For example, existing twitter:1 and facebook:2 with new data
     * [twitter:1] queues removal of facebook:2 and a re-add of twitter:1. All of this runs on the
     * "accounts" queue, so the map changes only after those tasks run.
     */
    public final void updateAccounts(List<AccountData> accountData, List<AccountData> accountDefaults) {
        Set<String> includedAccountIds = new HashSet<>();
        if (accountData != null) {
            for (AccountData ba : accountData) {
                includedAccountIds.add(ba.service + ":" + ba.userId);
            }
        }
        if (accountDefaults != null) {
            for (AccountData ba : accountDefaults) {
                includedAccountIds.add(ba.service + ":" + ba.userId);
            }
        }

        // Remove any accounts not present in new list.
        List<Account> toRemove = new ArrayList<>();
        for (Map.Entry<String, Account> entry : accounts.entrySet()) {
            if (!includedAccountIds.contains(entry.getKey())) {
                toRemove.add(entry.getValue());
            }
        }
        removeAccounts(toRemove);

        if (accountData != null) {
            for (AccountData ba : accountData) {
                addAccount(new Account(ba));
            }
        }
        if (accountDefaults != null) {
            for (AccountData ba : accountDefaults) {
                addAccount(new Account(ba, (byte)0));
            }
        }
    }

    /**
     * Matches either the local id or the unread remote id. Hidden sections are checked first, so a
     * hidden section wins when both lists share an id.
     */
    public final Section findSection(String sectionId) {
        for (Section section : this.hiddenSections) {
            if (sectionId.equals(section.getLocalId()) || sectionId.equals(section.getUnreadRemoteId())) {
                return section;
            }
        }

        for (Section section : this.sections) {
            if (sectionId.equals(section.getLocalId()) || sectionId.equals(section.getUnreadRemoteId())) {
                return section;
            }
        }
        return null;
    }

    public final void addAccount(Account account) {
        FlipboardManager.instance.runTask("accounts", new AddAccountTask(this, account));
    }

    public final void removeAccounts(List<Account> accounts2) {
        FlipboardManager.instance.runTask("accounts", new RemoveAccountsTask(this, accounts2));
    }

    /**
     * Only private sections of the service are passed on: visible ones first, then hidden ones.
     */
    private void forEachSectionOfService(String service, ActivityCallback sectionConsumer) {
        for (Section section : this.sections) {
            if (section.isPrivate() && service.equals(section.getService())) {
                sectionConsumer.call(section);
            }
        }
        for (Section section : this.hiddenSections) {
            if (section.isPrivate() && service.equals(section.getService())) {
                sectionConsumer.call(section);
            }
        }
    }

    public final void removeSectionsForService(String service) {
        final List<Section> toRemove = new ArrayList<>();
        // The matches are collected first and removed after the walk, so removals don't change the
        // lists being walked.
        forEachSectionOfService(service, new CollectSectionsCallback(this, toRemove));

        for (Section section : toRemove) {
            removeSection(section, true, true);
        }
    }

    public final boolean containsSection(Section section) {
        return  sections.contains(section) || hiddenSections.contains(section);
    }

    public final void onUserChanged(int newLoginUserId) {
        // The argument is compared with the state revision. A missing state or any other value
        // triggers a full sync.
        if (currentState == null || newLoginUserId != currentState.getRevision()) {
            syncWithListener(null);
        }
    }

    /**
     * Applies a local change and stages it for upload. arg.apply() runs first whenever arg is
     * non-null, before any guard; its result says whether to go on. The call stops without a
     * pending state when there is no uid, when applyUserState is running, when the request
     * declines, or when only cover stories remain. Otherwise a pending copy is built, a save is
     * timed and a save task is queued.
     */
    public final void requestSync(SyncRequest arg) {
        synchronized (syncLock) {
            boolean immediate = arg == null || arg.apply();

            if (!hasUid()) {
                return;
            }

            if (syncing) {
                return;
            }

            if (!immediate) {
                return;
            }

            // A list of one section, or none, is only cover stories. Uploading it would replace
            // the user's sections on the server with nothing.
            if (this.sections.size() <= 1) {
                LOG.warning("not sync'ng after state change: there's only %d sections on client!", Integer.valueOf(this.sections.size()));
                return;
            }

            // The pending state is a fresh copy of the adopted state plus each section's entry in
            // list order. Cover stories are left out.
            pendingState = new UserState(currentState);
            lastStateTime = System.currentTimeMillis();

            for (Section section : this.sections) {
                if (section != coverStories) {
                    pendingState.addEntry(section.getStateEntry());
                }
            }

            // Offline, the pending state is kept without a timer. A later scheduleFlush or request
            // picks it up.
            if (!Connectivity.instance.isConnected()) {
                return;
            }

            // The timer is set to 5000 ms and the save task is queued outside the lock. The task
            // then runs without holding syncLock.
            scheduleStateSave(5000);
        }

        FlipboardManager.instance.runTask("userstate", new SaveUserStateTask(this));
    }

    public final void scheduleFlush() {
        // Flushes pending changes soon, after 100 ms, instead of the 5 s used by requestSync.
        if (pendingState != null) {
            scheduleStateSave(100);
        }
    }

    /**
     * Each call cancels the previous timer and restarts the delay, so at most one timed save is
     * outstanding. With nothing pending, no new timer is set.
     */
    private void scheduleStateSave(long msec) {
        synchronized (syncLock) {
            if (syncTimerTask != null) {
                syncTimerTask.cancel();
            }

            if (pendingState != null) {
                syncTimerTask = new SyncTimerTask(this);
                FlipboardManager.instance.sharedTimer.schedule(syncTimerTask, msec);
            }
        }
    }

    final void uploadUserState(UserState state, long time, boolean flag) {
        // The callback is given the uploaded state, its time and the flag, so it can settle the
        // result once the client replies.
        FlipboardManager.instance.getSelf().loadUser(this, state, new UploadUserStateCallback(this, state, time, flag));
    }

    // Adopts a user state with a different revision and adds or removes local sections to match it.
    final void applyUserState(UserState newState) {
        // Same revision: nothing is adopted. Only placeholder sections whose account now exists
        // are unlocked.
        int revision = getUserStateId();
        if (newState.getRevision() == revision) {
            updateSectionsForAccount(null);
        } else if (newState.data.partial && newState.getRevision() < revision) {
            currentState.data.settings = newState.data.settings;
        } else {
            // A newer state, or an older full one, replaces the adopted state outright.
            // lastStateTime is reset to 0.
            currentState = newState;
            lastStateTime = 0;
            refreshUserState();

            Set<String> remoteIds = new HashSet<>();
            for (SectionData sectionData : newState.data.sectionList.sections) {
                remoteIds.add(sectionData.remoteId);
            }

            // An empty remote list is refused so that all local sections aren't wiped.
            // currentState has already been replaced at this point.
            if (remoteIds.size() == 0) {
                LOG.warning("refusing to nuke all my sections on a user sync: %s", newState);
                return;
            }

            syncing = true;
            FlipboardManager manager = FlipboardManager.instance;
            try {
                // Walks backwards so indexes stay valid while removing. Non-local sections whose
                // local id and section id are both missing from the remote ids are dropped without
                // a save.
                for (int i = sections.size() - 1; i >= 0; i--) {
                    Section section = sections.get(i);
                    if (!section.isLocal() && !remoteIds.contains(section.getLocalId()) && !remoteIds.contains(section.getSectionId())) {
                        removeSection(section, false, false);
                    }
                }

                // Positions start at 1 because cover stories take the first slot. For example,
                // remote [A, B] with local B at 1 and A at 2 gives A position 1 and B position 2,
                // sets reordered, then sorts and notifies.
                int position = 1;
                boolean needsRefresh = false;
                boolean reordered = false;
                for (SectionData sectionData : newState.data.sectionList.sections) {
                    Section section = new Section(sectionData);
                    // addSectionAt returns the equal section already in the list when there is
                    // one, so the identity check tells a new insert from a match.
                    Section existing = addSectionAt(section, -1, false, false);
                    boolean added = existing == section;
                    needsRefresh |= added;

                    if (existing.getPos() != position) {
                        existing.setPos(position);
                        saveSection(existing, false);
                        reordered = true;
                    }

                    // A new section whose account the user lacks becomes a placeholder. An
                    // existing placeholder whose account now exists is unlocked and fetched.
                    if (added && manager.needsAccount(existing.getLocalId()) && !hasAccount(existing.getLocalId())) {
                        existing.setPlaceHolder(true);
                    } else if (!added && existing.isPlaceHolder() && hasAccount(existing.getLocalId())) {
                        existing.setPlaceHolder(false);
                        existing.setNeedsRefresh(true);
                        needsRefresh = true;
                    } else if (added) {
                        existing.setNeedsRefresh(true);
                    }
                    position++;
                }

                if (reordered) {
                    sortSections();
                    notifyObservers(SyncEvent.SECTIONS_CHANGED, this);
                }
                // Feeds are refreshed once for the whole pass, and only if something was added or
                // unlocked.
                if (needsRefresh) {
                    FlipboardManager.instance.refreshFeeds(false);
                }
            } finally {
                syncing = false;
            }
        }
    }

    public final void syncNow() {
        syncWithListener(null);
    }

    /**
     * A given listener becomes an observer until the sync ends, when setSyncState removes it.
     * Without a uid the sync fails at once, so the listener gets SYNC_FAILED and is dropped. If a
     * sync is already running, the listener waits for that one.
     */
    public final void syncWithListener(Observer listener2) {
        final FlapClient client = FlipboardManager.instance.getSelf();

        if (listener2 != null) {
            synchronized (syncListeners) {
                syncListeners.add(listener2);
                addObserver(listener2);
            }
        }

        if (!hasUid()) {
            setSyncState(SyncEvent.SYNC_FAILED);
            return;
        }

        switch (this.syncState) {
            case SYNC_STARTED:
                // nop
                break;
            default:
                setSyncState(SyncEvent.SYNC_STARTED);
                // -1 is sent as the revision when no state has been adopted yet.
                client.loadUserRevision(this, this.currentState == null ? -1 : this.currentState.getRevision(), new SyncCallback(this));
                break;
        }
    }

    public final void registerListeners() {
        FlipboardManager manager = FlipboardManager.instance;
        // The ManagerListener is created only for its constructor's effect; no reference is kept
        // here.
        new ManagerListener(this, manager);

        manager.postToMain(new RegisterListenersTask(this, manager));
    }

    /**
     * Does nothing offline or while feeds are frozen. Placeholder sections are not marked for a
     * fetch, and the sync time is stamped before the refresh starts.
     */
    public final void refreshSections(boolean userInitiated) {
        if (!Connectivity.instance.isConnected()) {
            return;
        }

        if (FlipboardManager.instance.isFreezeFeeds()) {
            return;
        }

        for (Section section : this.sections) {
            if (!section.isPlaceHolder()) {
                section.setNeedsRefresh(true);
            }
        }

        markSynced();
        FlipboardManager.instance.refreshFeeds(this, userInitiated);
    }

    /**
     * Returns true only when it actually started a cover-stories fetch. For example, with minAge
     * 60000 and a last sync 30 s ago, it returns false without checking anything else.
     */
    public final boolean refreshIfStale(long minAge) {
        long now = System.currentTimeMillis();
        if (now - this.lastSyncTime < minAge) {
            return false;
        }

        if (!Connectivity.instance.isConnected()) {
            return false;
        }

        if (FlipboardManager.instance.isFreezeFeeds()) {
            return false;
        }

        if (Connectivity.instance.isRestricted()) {
            return false;
        }

        FeedUpdateTask task = FlipboardManager.instance.getSelf().createFeedUpdateTask(this, false, true);
        task.loadSection(coverStories);
        task.start();
        markSynced();

        return true;
    }

    public final boolean isSyncDue(long now) {
        // 600000 ms is ten minutes. This needs an adopted state and an unrestricted connection.
        return hasUserState() && !Connectivity.instance.isRestricted() && (now - this.lastSyncTime) >= 600000;
    }

    public final void markSynced() {
        // The time is set in memory at once and stored through the "userstate" queue.
        lastSyncTime = System.currentTimeMillis();
        FlipboardManager.instance.runTask("userstate", new SaveSyncTimeTask(this));
    }

    public final boolean isRefreshDue(long now) {
        // 120000 ms is two minutes since the last fetchUpdates.
        return hasUserState() && !Connectivity.instance.isRestricted() && (now - this.lastRefreshTime) >= 120000;
    }

    public final void fetchUpdates(Runnable successListener) {
        // Stamped before the request, so a failed fetch still pushes back the next isRefreshDue.
        this.lastRefreshTime = System.currentTimeMillis();
        FlipboardManager.instance.getSelf().fetchUserInfo(this, getUserStateId(), new FetchUpdatesCallback(this, successListener));
    }

    /**
     * All observers hear the new state first. Only then are the one-shot sync listeners removed,
     * so they still receive the final event. SYNC_STARTED keeps them attached.
     */
    void setSyncState(SyncEvent state) {
        this.syncState = state;
        this.notifyObservers(state, null);

        switch (state) {
            case SYNC_SUCCEEDED:
            case SYNC_FAILED:
                synchronized (syncListeners) {
                    for (Observer listener2 : syncListeners) {
                        removeObserver(listener2);
                    }
                    syncListeners.clear();
                }
                break;
        }
    }

    private void registerUserStateListener() {
        // Anonymous sessions register nothing.
        if (hasUid()) {
            FlipboardManager.instance.runTask("userstate", new RegisterUserStateTask(this));
        }
    }

    final void refreshUserState() {
        if (hasUid()) {
            FlipboardManager.instance.runTask("userstate", new RefreshUserStateTask(this));
        }
    }

    final int getUserStateId() {
        // -1 means no state has been adopted.
        return currentState == null ? -1 : currentState.getRevision();
    }

    /**
     * With a null account, placeholder sections whose service now has an account are unlocked and
     * marked for a fetch. With an account, only that service's private sections are marked. Feeds
     * are refreshed once if any section changed.
     */
    final void updateSectionsForAccount(Account account) {
        int changeCount = 0;

        for (Section section : this.sections) {
            if (account == null) {
                if (section.isPlaceHolder() && hasAccount(section.getService())) {
                    section.setPlaceHolder(false);
                    section.setNeedsRefresh(true);

                    changeCount++;
                }
            } else {
                if (section.isPrivate() && section.getService().equals(account.getService())) {
                    section.setNeedsRefresh(true);

                    changeCount++;
                }
            }
        }

        if (changeCount != 0) {
            // why do we need to refresh if we changed an account?
            FlipboardManager.instance.refreshFeeds(false);
        }
    }

    @SuppressWarnings("unused")
	public final void removeDuplicateSections() {
        Set<String> seenIds = new HashSet<>();
        for (Section section : this.sections) {
            if (!seenIds.add(section.getLocalId())) {
                // duplicate. yank it
                removeSection(section, true, true);
            }
        }
    }

    /**
     * Sorts a copy and swaps in a new list, so readers iterating the old list aren't affected.
     */
    final void sortSections() {
        if (sections.size() > 1) {
            Section[] sorted = new Section[sections.size()];
            sections.toArray(sorted);

            Arrays.sort(sorted, new SectionComparator(this));
            sections = new CopyOnWriteArrayList<>(sorted);
        }
    }

    public final Section getCoverStories() {
        return this.coverStories;
    }

    public final List<Section> getVisibleSections() {
        List<Section> result = new ArrayList<>();
        for (Section section : this.sections) {
            // Uses the section's own cover-stories flag rather than the coverStories field.
            if (!section.isCoverStories()) {
                result.add(section);
            }
        }

        return result;
    }

    public final List<Section> getSectionsForService(String service) {
        // The initial capacity is a guess of half the list; the result can be larger.
        List<Section> result = new ArrayList<>(this.sections.size() / 2);
        for (Section section : this.sections) {
            if (section.getService().equals(service)) {
                result.add(section);
            }
        }
        return result;
    }

    public final void loadSectionItems(Section section) {
        // Only sections with no items in memory are loaded. The start time goes to the task.
        if (section.getItems() == null) {
            final long startTime = System.currentTimeMillis();
            final Section finalSection = section;

            FlipboardManager.instance.runTask("sections", new LoadSectionItemsTask(this, finalSection, startTime));
        }
    }

    public final void addHiddenSection(Section section) {
        hiddenSections.add(section);
    }

    public final void clearHiddenSections() {
        hiddenSections.clear();
    }

    /**
     * Finds the first section equal to the new one. When none matches, i ends at the list size and
     * the new section is appended. For example, a match at index 3 is removed without a save and
     * the new section is inserted at 3 with a save.
     */
    public final Section replaceSection(Section newSection) {
        Section sectionToReplace = null;
        int i = 0;

        for (i = 0; i < this.sections.size(); i++) {
            Section section = this.sections.get(i);

            if (section.isSameSection(newSection)) {
                sectionToReplace = section;
                break;
            }
        }

        if (sectionToReplace != null) {
            removeSection(sectionToReplace, false, false);
        }

        return addSectionAt(newSection, i, true, false);
    }

    public final Section addSection(Section section, boolean isPrivate2) {
        return addSectionAt(section, -1, true, isPrivate2);
    }

    /**
     * If an equal section is already listed, that one is returned and nothing changes. Otherwise
     * the insertion is made by the InsertSectionRequest passed to requestSync; -1 is the position
     * used by addSection and applyUserState.
     */
    final Section addSectionAt(Section section, int position, boolean save, boolean isPrivate) {
        for (Section existing :  sections) {
            if (existing.isSameSection(section)) {
                return existing;
            }
        }

        final Section finalSection = section;
        requestSync(new InsertSectionRequest(this, finalSection, position));

        // A section that arrives with items is stored with them. Its TOC is then marked clean so
        // those items aren't treated as unsaved changes.
        boolean hasCachedItems = section.getItems() != null && section.getItems().size() > 0;

        FlipboardManager.instance.runTask("sections", new SaveNewSectionTask(this, section, hasCachedItems, isPrivate));
        section.addObserver(listener);

        // With save, the prune request runs over the whole list, and observers are notified there
        // when the list isn't empty. Without save, observers are notified directly.
        if (save) {
            removeSections(this.sections, true);
        } else {
            notifyObservers(SyncEvent.SECTIONS_CHANGED, null);
        }

        if (hasCachedItems) {
            section.setDirtyToc(false);
        }

        return section;
    }

    @SuppressWarnings("unused")
	public final void removeAllSections() {
        for (int i = this.sections.size() - 1; i >= 0; i--) {
            Section section = this.sections.get(i);
            removeSection(section, true, true);
        }
    }

    public final void saveSection(final Section finalSection, final boolean isPrivate2) {
        final long startTime = System.currentTimeMillis();

        // The store runs on the "sections" queue. For private saves the TOC is marked clean right
        // away, before the task runs.
        FlipboardManager.instance.runTask("sections", new SaveSectionTask(this, isPrivate2, finalSection, startTime));
        if (isPrivate2) {
            finalSection.setDirtyToc(false);
        }
    }

    /**
     * Serializes at most the first 200 items of a copy of the list; 250 items give items 0 through
     * 199. Returns null when there are no items or serialization fails, and the failure is logged.
     */
    static byte[] serializeSectionItems(Section section) {
        if (section.getItems() != null) {
            List<FeedItem> listCopy = new ArrayList<>(section.getItems());
            int maxSaveCount = 200;

            List<FeedItem> subList = listCopy.size() > maxSaveCount ? listCopy.subList(0, maxSaveCount) : listCopy;
            try {
                return Serializer.serialize(subList);
            } catch (IOException e) {
                Log.main.error("CANNOT SERIALIZE section items: %s %-E", section, e);
            }
        }

        return null;
    }


    // from, to, specified relative to coverstories == -1; 0 => index 0, etc.
    @SuppressWarnings("unused")
	public final boolean moveSection(int from, int to) {
        // increment by 1 to account for cover stories.
        if (from >= 0) {
            // For example, from 0 and to 2 become list indexes 1 and 3, just past cover stories.
            from += 1;
        }
        if (to >= 0) {
            to += 1;
        }

        if (from == 0 || to == 0) {
            return false;
        }

        requestSync(new MoveSectionRequest(this, from, to));
        return true;
    }

    /**
     * An empty list returns without a request. PruneSectionsRequest fills toDelete while it is
     * applied. Those sections are deleted on the UI thread 1000 ms after observers are told.
     */
    public final void removeSections(List<Section> changedSections, boolean save) {
        if (changedSections.size() == 0) {
            return;
        }

        final List<Section> toDelete = new ArrayList<>();

        requestSync(new PruneSectionsRequest(this, changedSections, toDelete));

        if (toDelete.size() > 0) {
            // UI update.
            notifyObservers(SyncEvent.SECTIONS_CHANGED, null);

            FlipboardManager.instance.postToUiDelayed(1000, new DeleteSectionsTask(this, toDelete));
        } else if (save) {
            notifyObservers(SyncEvent.SECTIONS_CHANGED, null);
        }
    }

    public final boolean deleteSection(Section section) {
        return removeSection(section, true, true);
    }

    public final boolean deleteSectionById(String sectionId) {
        Section section = findSection(sectionId);
        return section != null ? removeSection(section, true, true) : false;
    }

    /**
     * Cover stories and sections not in the visible list are refused with false. The removal is
     * applied through requestSync and the stored row is deleted on the "sections" queue.
     */
    private boolean removeSection(Section section, boolean save, boolean isPrivate) {
        if (section == coverStories) {
            return false;
        }

        int index = sections.indexOf(section);
        if (index < 0) {
            LOG.error("failed to find section for deleting: %s", section.getSectionId());
            return false;
        }

        requestSync(new RemoveSectionRequest(this, index, section, isPrivate));
        FlipboardManager.instance.runTask("sections", new DeleteSectionTask(this, section));

        if (save) {
            removeSections(sections, true);
        } else {
            notifyObservers(SyncEvent.SECTIONS_CHANGED, null);
        }

        return true;
    }

    @SuppressWarnings("unused")
	public final void muteItem(FeedItem item, Section originSection) {
        long startTime = System.currentTimeMillis();

        // The section alias is passed as a string; with no origin section, null is passed on.
        String originSectionId = originSection != null ? String.valueOf(originSection.getSectionIdAlias()) : null;
        MuteFilter rule = new MuteFilter();
        rule.authorUsername = item.authorUsername;
        rule.authorDisplayName = item.authorDisplayName;
        rule.sourceDomain = item.sourceDomain;
        rule.socialKey = item.socialKey;
        muteItemInSection(rule, originSectionId);

        UsageEvent.logItemEvent("mute", System.currentTimeMillis() - startTime, originSection, item, rule);
    }

    public final void muteItemInSection(MuteFilter rule, String originSectionId) {
        // After the rule is staged, every section refreshes its state so the rule takes effect in
        // what is shown.
        requestSync(new MuteRequest(this, rule, originSectionId));
        refreshAllSections();
    }

    public final void unmuteItemInSection(MuteFilter rule, String originSectionId) {
        requestSync(new UnmuteRequest(this, rule, originSectionId));
        refreshAllSections();
    }

    /**
     * Checks run in this order: status items when status updates are off; mute rules built from
     * the root item's fields; a blocked URL on the item; then a blocked URL on the root item.
     * Without an adopted state, only the status check applies.
     */
    public final boolean shouldHideItem(FeedItem item, String originSectionId) {
        if (!showStatusUpdates && item.type.equals("status")) {
            return true;
        }

        if (currentState != null) {
            FeedItem rootItem = item.getRootItem();

            MuteFilter rule = new MuteFilter();
            rule.authorUsername = rootItem.authorUsername;
            rule.authorDisplayName = rootItem.authorDisplayName;
            rule.sourceDomain = rootItem.sourceDomain;
            rule.socialKey = rootItem.socialKey;
            if (currentState.isMuted(rule, originSectionId)) {
                return true;
            }
            if (item.sourceURL != null && currentState.isBlocked(item.sourceURL)) {
                return true;
            }
            if (item != rootItem && rootItem.sourceURL != null && currentState.isBlocked(rootItem.sourceURL)) {
                return true;
            }
        }

        return false;
    }

    public final void blockItem(FeedItem item) {
        String itemURL = item.sourceURL;

        if (itemURL != null) {
            requestSync(new BlockUrlRequest(this, itemURL));
        }
    }

    private void refreshAllSections() {
        for (Section section : this.sections) {
            section.refreshState();
        }
    }

    public final UserState getUserStateCopy() {
        // Returns a copy, so changing it doesn't touch the adopted state.
        return new UserState(currentState);
    }

    /**
     * The order of the service list decides which read-later account wins. The result is null when
     * no state has been adopted.
     */
    public final String getActiveAccountId() {
        String activeAccountId = null;

        if (this.currentState != null) {
            for (ConfigService serviceInfo : FlipboardManager.instance.getServiceList()) {
                Account account = findAccount(serviceInfo.id);
                if (account != null && account.isReadLater()) {
                    activeAccountId = account.getService();
                    break;
                }
            }
        }

        return activeAccountId;
    }

    public final void unlinkOtherAccounts(String keepAccountId) {
        List<Account> toUnlink = new ArrayList<>();
        for (Map.Entry<String, Account> entry : accounts.entrySet()) {
            Account account = entry.getValue();
            // Selects read-later accounts whose service differs from keepAccountId. For example,
            // keeping "x" with read-later accounts on "x" and "y" removes the accounts for "y".
            if (!(!account.isReadLater() || account.getService().equals(keepAccountId))) {
                toUnlink.add(entry.getValue());
            }
        }
        for (Account account : toUnlink) {
            FlipboardManager.instance.removeAccountsFor(account.getService());
        }
    }

    // XXX: haxor for nytimes
    public final String getAccountUrl(ConfigService serviceInfo) {
        // The assert is checked only when assertions are enabled.
        assert "nytimes".equals(serviceInfo.id);

        String accountUrl = null;

        boolean phone = FlipboardApplication.instance.isPhone();
        Account nytimes = findAccount(serviceInfo.id);

        // The platform flag is set only off Kindle and Barnes devices, and only when there is no
        // account or the account's info asks for it.
        boolean addPlatform = FlipboardManager.isNotKindleOrBarnes && (nytimes == null || nytimes.getInfo().usePlatform);

        // No account gives the sign-in URL. An account without access gives the subscribe URL;
        // access without access here gives the upgrade URL; full access gives null. The phone or
        // tablet variant is chosen by device.
        if (nytimes != null) {
            if (!nytimes.hasNytimesAccess()) {
                accountUrl = phone ? serviceInfo.getPhoneSubscribeUrl(addPlatform) : serviceInfo.getTabletSubscribeUrl(addPlatform);
            } else if (!nytimes.hasNytimesAccessHere()) {
                accountUrl = phone ? serviceInfo.getPhoneUpgradeUrl(addPlatform) : serviceInfo.getTabletUpgradeUrl(addPlatform);
            } else {
                accountUrl = null;
            }
        }
        else {
            accountUrl = phone ? serviceInfo.getPhoneSignInUrl(addPlatform) : serviceInfo.getTabletSignInUrl(addPlatform);
        }

        return accountUrl == null ? null : accountUrl;
    }

    public final String getNytimesStatus() {
        Account nytAccount = findAccount("nytimes");
        // Maps to "subscribed", "needsUpgrade" or "needsSubscription"; a missing account counts as
        // needing a subscription.
        return nytAccount != null ? nytAccount.hasNytimesAccess() ? nytAccount.hasNytimesAccessHere() ? "subscribed" : "needsUpgrade" : "needsSubscription" : "needsSubscription";
    }

    public final boolean isAnonymous() {
        // No uid, and either no sections or cover stories still at the front.
        return !hasUid() && (this.sections.isEmpty() || this.sections.get(0).isCoverStories());
    }

    /**
     * Each section with more than two loaded items drops its first item. A trim task is then
     * posted after a random 1000 to 1999 ms, which spreads the work out.
     */
    public final void trimSections() {
        FlipboardManager manager = FlipboardManager.instance;

        for (Section section : this.sections) {
            if (section.getItemsLoaded().size() > 2) {
                section.getItems().remove(0);
                final Section finalSection = section;
                manager.postToUiDelayed((int)(Math.random()*1000)+1000, new TrimSectionTask(this, finalSection));
            }
        }
    }

    /**
     * Every section gets the same empty list instance and is saved as private, which also marks
     * its TOC clean.
     */
    public final void resetSections() {
        FlipboardManager manager = FlipboardManager.instance;
        final List<FeedItem> emptyList = new ArrayList<> (0);
        for (Section section : this.sections) {
            section.clearTocItem();
            section.setItems(emptyList);
            saveSection(section, true);
        }
    }

    /**
     * Only the first section without a TOC item is fetched.
     */
    public final void markFirstUnfetched() {
        for (Section section : this.sections) {
            if (section.getTocItem() == null) {
                section.refresh(true);
                break;
            }
        }
    }

    public final boolean hasValidUid() {
        // Unlike hasUid, this returns false for a null uid instead of throwing.
        return this.uid != null && !this.uid.equals("0");
    }

	public static boolean isNotInLaunch() {
		return !LaunchActivity.isFirstLaunch();
	}

    /// Debugging stuff

    public final void logSections() {
    }


    @Override
    public String toString() {
        // Gives only the uid and the section and account counts. dump adds the full maps.
        return Strings.format("User[uid=%s: %d sections, %d accounts]", this.uid, this.sections.size(), this.accounts.size());
    }

    public final String dump() {
        return Strings.format("User[uid=%s: %d sections, %d accounts]\n\naccounts=%s\n\nsections=%s", this.uid, this.sections.size(), this.accounts.size(), this.accounts, this.sections);
    }

    /**
     * Read by wasUpdatedWithin. delayUpdate sets the first; onUpdateFinished stamps the second.
     */
    private long updateDelayUntil;
    private long lastUpdateTime;

    public final boolean isLoggedIn() {
        return !isFlipboardAccountMissing();
    }

    /**
     * The service of the first read-later account, where items are saved; null without one.
     */
    public final String getDefaultSectionId() {
        for (Account account : accounts.values()) {
            if (account.isReadLater()) {
                return account.getService();
            }
        }
        return null;
    }

    /**
     * Stores again every section whose loaded items hold the item.
     */
    public final void updateFeedItem(FeedItem item) {
        for (Section section : this.sections) {
            if (section.getItems() != null && section.getItems().contains(item)) {
                saveSection(section, true);
            }
        }
    }

    /**
     * A fresh anonymous session: the cover stories are fetched on the next refresh.
     */
    public final void loadDefaults() {
        coverStories.setNeedsRefresh(true);
    }

    public final boolean hasPendingWrites() {
        // Reports pending work while either a pending state or a timer reference is held.
        synchronized (syncLock) {
            return pendingState != null || syncTimerTask != null;
        }
    }

    /**
     * Ends the session: no more timed uploads, pref changes or running requests.
     */
    public final void close() {
        // The timer is cancelled under the lock so a running requestSync can't set a new one
        // halfway. pendingState is left as it is.
        synchronized (syncLock) {
            if (syncTimerTask != null) {
                syncTimerTask.cancel();
                syncTimerTask = null;
            }
        }
        FlipboardManager.instance.prefs.unregisterOnSharedPreferenceChangeListener(this);
        FlipboardManager.instance.cancelRequests(this);
    }

    /**
     * Syncs the user state when the last sync is old.
     */
    public final void updateState() {
        if (isSyncDue(System.currentTimeMillis())) {
            syncNow();
        }
    }

    public final boolean canUpdate() {
        return Connectivity.instance.isConnected();
    }

    public final void delayUpdate(long millis) {
        updateDelayUntil = System.currentTimeMillis() + millis;
    }

    public final boolean wasUpdatedWithin(long millis) {
        // True inside the window after the last finished update, or while a delay is in force. For
        // example, delayUpdate(30000) makes this true for the next 30 s whatever the window.
        return System.currentTimeMillis() - lastUpdateTime < millis || System.currentTimeMillis() < updateDelayUntil;
    }

    public final void refreshSection(Section section) {
        section.refresh(false);
    }

    /**
     * Brings a section up to date: fetched when it needs a refresh, otherwise its stored items
     * are loaded.
     */
    public final void updateSection(Section section) {
        if (section.isNeedsRefresh()) {
            section.refresh(false);
        } else {
            loadSectionItems(section);
        }
    }

    /**
     * A feed update has ended: sections it changed are stored.
     */
    final void onUpdateFinished() {
        lastUpdateTime = System.currentTimeMillis();
        // The update time is stamped before saving. Each section decides for itself whether it is
        // dirty.
        for (Section section : this.sections) {
            section.saveIfDirty();
        }
    }

    /**
     * Stores an account whose meta data changed.
     */
    final void fetchUpdates(Account account) {
        // Queues the same AddAccountTask that addAccount uses.
        FlipboardManager.instance.runTask("accounts", new AddAccountTask(this, account));
    }

    public final Section addSection(Section section) {
        return addSection(section, false);
    }

    public final String getUserId() {
        return uid;
    }

    boolean ready;

    /**
     * The stored sections have been handed to the session.
     */
    public final boolean isReady() {
        return ready;
    }

    /**
     * Stores every section that has no row yet or has unsaved changes.
     */
    public final void save() {
        for (Section section : this.sections) {
            if (!section.hasId() || section.isTocDirtyNow()) {
                saveSection(section, true);
            }
        }
    }
}
