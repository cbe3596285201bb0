package flipboard.gui;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import flipboard.activities.FeedActivity;
import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.dialog.FLProgressDialog;
import flipboard.gui.flip.AbstractFlipView;
import flipboard.gui.flip.FlipDirection;
import flipboard.gui.flip.FlipHeader;
import flipboard.gui.flip.FlipPage;
import flipboard.gui.flip.PageBitmap;
import flipboard.gui.flip.ScreenshotPool;
import flipboard.gui.item.AdItemView;
import flipboard.gui.item.AlbumItemView;
import flipboard.gui.item.AudioItemView;
import flipboard.gui.item.ImageItemView;
import flipboard.gui.item.PostItemView;
import flipboard.gui.item.SectionItem;
import flipboard.gui.item.StatusItemView;
import flipboard.gui.item.VideoItemView;
import flipboard.io.Analytics;
import flipboard.io.Connectivity;
import flipboard.io.ImageLoader;
import flipboard.json.ApiResponse;
import flipboard.model.FeedItem;
import flipboard.service.AdManager;
import flipboard.service.AdSlotImages;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.SectionEvent;
import flipboard.service.UserSession;
import flipboard.service.audio.AudioManager2;
import flipboard.settings.Googlereader;
import flipboard.util.ActivityCallback;
import flipboard.util.AndroidUtil;
import flipboard.util.Log;
import flipboard.util.Observer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * View for viewing a Section's items.
 */
public final class SectionView extends AbstractFlipView implements Observer {

    public static final Log logger = Log.create("section");

    public final Section section;

    final List pages;
    final Context context;
    final FlipboardManager dataService;
    final UserSession feedStore;

    private List items;
    final Set loadedItemIds;
    final AtomicBoolean creatingPages;
    private boolean showOnlyUnread;
    final int pagesPerScreen;
    final int prefetchThreshold;

    boolean pagesLoading;
    FLProgressDialog refreshDialog;

    boolean initialLoaded;
    boolean adRequested;
    boolean adPending;
    boolean trackViews;
    boolean markReadAfterFlip;
    boolean sectionAdded;
    AdManager adLoader;
    AudioManager2 audioPlayer;

    private FeedItem headItem;
    private FeedItem unreadItem;
    /**
     * Index where we should insert remote ad pages
     */
    int adInsertIndex;
    boolean pendingTrim;
    boolean refreshWasShort;
    /**
     * Map containing remote ad pages we still need to insert
     */
    Map adsByPosition;
    /**
     * Position of the last ad received from the ad loader
     */
    int lastAdPosition;
    String lastRefreshId;
    boolean hasRefreshedId;
    private Observer unreadListener;
    private Observer pageLoadListener;
    EmptyStateController emptyView;
    /**
     * Track which positions were ads...
     */
    Set adPageIndices;
    // listen for changes to network status to refresh on reconnect
    Observer connectivityListener;

    /**
     * Create a view for the given section.
     *
     * @param section section to view.
     */
    public SectionView(Context context, Section section, int startPosition, boolean initiating, String adPagesJson) {
        super(context);
        pagesPerScreen = getResources().getInteger(R.integer.pages_per_screen);
        // One screen plus three items is the prefetch margin. With 2 pages per screen,
        // loadMoreIfNeeded asks the section for more once fewer than 5 loaded items are still off
        // the pages.
        prefetchThreshold = pagesPerScreen + 3;
        this.dataService = FlipboardManager.instance;
        this.feedStore = dataService.getUser();
        this.context = context;
        this.pages = new ArrayList<SectionPage>(10);
        this.section = section;
        this.creatingPages = new AtomicBoolean();

        headItem = dataService.getCurrentItemFor(section);
        // buildItemList also sets unreadItem, so this must run before any later showPendingItem.
        items = buildItemList();
        // remove previous items from flagged sections that need a refresh
        if (section.isFlagged() && section.isNeedsRefresh()) {
            items.clear();
        }

        // refresh if we don't already have items
        if (items.size() == 0) {
            section.refresh(initiating);
        }

        // IDs of every item createPages has taken, including the ones it skipped. createPages
        // passes over these, and showItem treats them as already scrolled past.
        loadedItemIds = new HashSet<String>();

        // only "show only unread" in Google Reader.
        boolean googleReader = section.isGoogleReader();
        showOnlyUnread = googleReader && section.getUnreadRemoteId() != null && Googlereader.show_only_unread;

        trackViews = section.isCoverStories() || googleReader;
        markReadAfterFlip = section.isCoverStories() || Googlereader.mark_read_after_flip;

        // if the section already has an ID, it is already added
        sectionAdded = section.hasId();

        adLoader = dataService.getAds();
        // Ads are hooked up through an observer on the ad loader. Only a section that already has
        // items gets one here; later ones come from onEvent.
        if (adLoader != null && section.hasItems()) {
            loadPage(startPosition, adPagesJson);
        }

        audioPlayer = dataService.getAudioPlayer();

        emptyView = new EmptyStateController(this);

        if (items.size() > 0) {
            // An Integer argument is a page count, so this asks for one page more than the start
            // index. A start position of 3 asks for pages 0 to 3.
            createPages(startPosition + 1, false, new SectionLoadCallback(this));
            // createPages can make fewer pages than asked, or none if another creation is running.
            // So the start page may not exist.
            if (pages.size() > startPosition) {
                // tell the listener when the images of the start page have loaded
                AndroidUtil.addLoadListener(((SectionPage)pages.get(startPosition)), FLImageView.class, new ImageShowListener(this));
            }
        } else if (section.isInProgress()) {
            // we're in progress and we have no items
            emptyView.showLoading();
        } else {
            emptyView.showEmpty();
        }
    }

    private void loadPage(int startPosition, String adPagesJson) {
        // Kept so pauseGl can unregister it.
        pageLoadListener = new AdLoadObserver(this, startPosition, adPagesJson);
        adLoader.addObserver(pageLoadListener);
    }

    /**
     * Restore previously shown ad pages and request the following ones.
     */
    void onAdLoaderReady(int startPosition, String adPagesJson) {
        adLoader.sectionChanged(section);
        int nextAdPage;
        if (adPagesJson != null) {
            try {
                JSONArray adPages = new JSONArray(adPagesJson);
                insertAds(AdManager.parseSectionAds(adPages));
                // Restored ads already cover the pages up to lastAdPosition, so the request
                // continues after them.
                nextAdPage = lastAdPosition + 1;
            } catch (JSONException e) {
                Log.main.warning(e);
                // Unreadable saved ads are dropped and requested again from the first page.
                nextAdPage = 0;
            }
        } else {
            nextAdPage = 0;
        }
        // Requests ads for 20 pages past the start. A start of 5 covers pages up to 25.
        requestAds(nextAdPage, startPosition + 20);
        // Remembers this update so END_UPDATE does not hook up the ad loader again for it.
        lastRefreshId = section.getMeta().updateId;
        hasRefreshedId = true;
    }

    void requestAdsUpTo(int endPage) {
        requestAds(0, endPage);
    }

    void createPages(Object startPageOrItem) {
        createPages(startPageOrItem, false, null);
    }

    /**
     * Remove the loading pages at the end of the list.
     */
    void removeTrailingLoadingPages() {
        pagesLoading = false;
        // Only the loading pages at the tail are removed. The walk stops at the first real page.
        // Items are released first, and the page and its view go at the same index so both lists
        // stay aligned.
        for (int i = pages.size() - 1; i >= 0; i--) {
            SectionPage page = (SectionPage) pages.get(i);
            if (!page.isLoading) {
                break;
            }
            page.visitItems(new ItemRemoveListener(this));
            pages.remove(i);
            removePageView(i);
        }
    }

    /**
     * Handle a change of the current page and report page views to the ad loader.
     */
    void onPageChanged(boolean forward, int pageIndex) {
        SectionPage page = currentPage();
        if (page != null) {
            // Viewed pages are never filled with further items by createPages.
            page.viewed = true;
        }
        // The first real page after loading pages only triggers the trim. Ad reporting is skipped
        // for this change.
        if (pagesLoading && page != null && !page.isLoading) {
            pagesLoading = false;
            dataService.runOnMainThread(new SectionUpdateRunnable(this, forward, pageIndex));
        } else {
            if (forward) {
                loadMoreIfNeeded();
                if (markReadAfterFlip) {
                    // This is the page just left, one behind the current page when flipping
                    // forward.
                    int position = getCurrentPage();
                    if (forward) {
                        position--;
                    } else {
                        position++;
                    }
                    preparePage(position);
                }
            }
            if (adLoader != null && initialLoaded && pageIndex < pages.size()) {
                // In flip state 0 the page counts as viewed. Otherwise the page being left, one
                // behind in the flip direction, is reported as flipped.
                if (getFlipState() == 0) {
                    adLoader.didFlipToPageIndex(pageIndex);
                    if (pages.get(pageIndex) instanceof AdPage) {
                        adLoader.markSectionAdViewed(((AdPage) pages.get(pageIndex)).getAd());
                    }
                } else {
                    adLoader.didFlipPastPageIndex(forward ? pageIndex - 1 : pageIndex + 1);
                }
            }
        }
    }

    /**
     * Insert an ad page at the given position.
     *
     * @return true if the position was inside the list of pages
     */
    boolean insertAdPage(AdPage adPage, int position) {
        boolean inserted = true;
        // Both the page list and the page views are changed, so this must run on the main thread.
        FlipboardManager.assertUiThread();
        // A position equal to the size appends.
        if (position >= 0 && position <= pages.size()) {
            if (adPageIndices == null) {
                adPageIndices = new LinkedHashSet<Integer>();
            }
            pages.add(position, adPage);
            addPageView(position, adPage);
            // Recorded for getAdPagesJson. adInsertIndex is where createPages looks for queued
            // ads.
            adPageIndices.add(position);
            adInsertIndex = position;
        } else {
            Log.main.warning("Attempt to insert ad page out of bounds: %d (size = %d)", Integer.valueOf(position),
                    Integer.valueOf(pages.size()));
            inserted = false;
        }
        return inserted;
    }

    /**
     * Show or hide the empty view depending on the pages and the network.
     */
    void updateEmptyState() {
        if (pages.size() != 0 && Connectivity.instance.isConnected()) {
            emptyView.hide();
            SectionPage page = currentPage();
            if (page != null) {
                page.reload();
            }
        } else {
            emptyView.showEmpty();
        }
        // A pending unread item is opened whether or not the empty view is shown.
        showPendingItem();
    }

    public void updateCurrentPage(List<FeedItem> headerItem) {
        if (getCurrentPage() < pages.size()) {
            ((SectionPage)pages.get(getCurrentPage())).update(headerItem);
        }
    }

    /**
     * Fetch the current sectionPage, or null if none exists
     */
    final SectionPage currentPage() {
        // Null until a page exists at currentPage, for example before the first pages are created.
        return currentPage < pages.size() ? (SectionPage)pages.get(currentPage) : null;
    }

    /**
     * Scroll to the given item, if available in this section.
     * @param itemID ID of the item to show
     * @return true if the item is available in this section
     */
    public final boolean scrollToItem(String itemID) {
        if (pages != null) {
            // Searches from the last page, so the latest page holding the item wins. Loading pages
            // are ignored.
            for (int i = pages.size() - 1; i >= 0; i--) {
                SectionPage page = (SectionPage) pages.get(i);
                if (!page.isLoading && page.containsItem(itemID)) {
                    final int page1 = i;
                    final SectionPage sectionPage = page;
                    // The scroll runs 400 ms later, not right away.
                    dataService.postToMainAfter(400L, new ScrollToPageRunnable(this, page1, sectionPage));
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Show one item, loading the section on demand.
     * @param itemID ID of the item to show
     * @return true if the item is available.
     */
    public final boolean showItem(final String itemID) {
        if (scrollToItem(itemID)) {
            return true;
        }
        // The item was already taken by createPages, for example skipped or placed and since
        // removed, so no new page would hold it.
        if (loadedItemIds.contains(itemID)) { // item has been scrolled past
            return false;
        }

        if (items == null) {
            return false;
        }

        // create the page and scroll to the item
        createPages(itemID, false, new LoadItemCallback(this, itemID));
        return true;
    }

    /**
     * Add a user's section to his flipboard
     */
    public final void onAddSection() {
        // The toast shows on every call, while the section is added only once.
        MessageToast.showWarning((FlipboardActivity) getContext(), getResources().getString(R.string.section_added));
        if (!sectionAdded) {
            // Set before the headers update, because updateAddButton reads sectionAdded to hide
            // the button.
            sectionAdded = true;
            // update all the pages (to update the add buttons in their headers)
            for (int i = pages.size() - 1; i >= 0; i--) {
                ((SectionPage)pages.get(i)).header.updateAddButton();
            }

            emptyView.onSectionAdded();

            feedStore.addSection(section, true);
        }

        // Logged on every tap, including repeated ones.
        Analytics.instance.logEvent("sectionAddButtonTapped");
    }

    /**
     * Debugging method for the structure of this section.
     */
    public final void logSections() {
        // rebuilding the list also updates the pending item
        buildItemList();
    }

    /**
     * Debugging method for the view hierarchy; it produces no output.
     */
    public final void logViewHierarchy() {
    }

    @Override
    protected final void onAttachedToWindow() {
        super.onAttachedToWindow();
        section.addObserver(this);
        // An update that ended before the view listened (after the screen's resume) is taken in
        // once the attach is done.
        if (pages.isEmpty()) {
            dataService.postToMain(new Runnable() {
                public void run() {
                    updateContent();
                }
            });
        }
        updateHeaderConnectivity();

        // One listener per attach. onDetachedFromWindow unregisters it and clears the field, so
        // the next attach makes a new one.
        if (connectivityListener == null) {
            connectivityListener = new ConnectivityListener(this);
        }
        Connectivity.instance.addObserver(connectivityListener);
    }

    /**
     * Update the header's connectivity status.
     */
    final void updateHeaderConnectivity() {
        boolean connected = Connectivity.instance.hasNetwork();
        if (renderer != null) {
            FlipHeader header = renderer.getHeader();
            if (header != null) {
                header.setConnected(connected);
            }
        }
    }

    @Override
    protected final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        section.removeObserver(this);
        if (connectivityListener != null) {
            Connectivity.instance.removeObserver(connectivityListener);
            connectivityListener = null;
        }
    }

    @Override
    public final void onEvent(Object notifyTarget, Object notifyEvent, Object arg) {
        Section section = (Section) notifyTarget;
        switch ((SectionEvent) notifyEvent) {
            case IN_PROGRESS:
                SectionProgressRunnable sectionProgressRunnable = new SectionProgressRunnable(this, arg);
                dataService.runOnMainThread(sectionProgressRunnable);
                break;
            case END_UPDATE:
                // The feed's thread hands the update to the UI thread, where page views are built.
                if (!dataService.isMainThread()) {
                    dataService.postToMain(new Runnable() {
                        public void run() {
                            onEvent(notifyTarget, notifyEvent, arg);
                        }
                    });
                } else if (section.hasItems()) {
                    ApiResponse response = (ApiResponse) arg;
                    boolean refresh = response.getBoolean("refresh");
                    refreshWasShort = response.getBoolean("refreshWasShort");

                    List sectionItems = this.section.getItemsLoaded();

                    // find the position we were already at
                    FeedItem oldItem = getCurrentItem();
                    // Index of the first non-head item in the freshly loaded list, or -1 if it is
                    // gone.
                    int currentPostion = oldItem == null ? -1 : indexOfItem(oldItem, sectionItems);

                    // A refresh nobody asked for, with no refresh dialog open, is not swapped in
                    // while reading. If the shown item vanished, adPending keeps loadMoreIfNeeded
                    // from requesting more.
                    if (refresh && refreshDialog == null && oldItem != null) {
                        // the user is not refreshing, so the new items are not swapped in yet

                        // Item in view wasn't found, so pause ads
                        if (currentPostion < 0) {
                            adPending = true;
                        }
                    } else {
                        if (refresh) {
                            // Only items before the reading position are prepended. With the
                            // current item at index 4, items 0 to 3 go in front. At index 0 or
                            // when missing, the list is rebuilt.
                            if (currentPostion > 0) {
                                // we were already at a position
                                // insert all items that are prior to the reading position
                                List<FeedItem> prefix = sectionItems.subList(0, currentPostion);
                                // unreadItem ends as the last pending item in list order.
                                for (FeedItem item : prefix) {
                                    if (item.pending) {
                                        unreadItem = item;
                                    }
                                }
                                items.addAll(0, prefix);
                            } else {
                                // start from the beginning
                                items.clear();
                                for (FeedItem item : (List<FeedItem>) sectionItems) {
                                    items.add(item);
                                    if (item.pending) {
                                        unreadItem = item;
                                    }
                                }
                            }
                            // The head item only leads the list until the first refresh is swapped
                            // in.
                            if (headItem != null) {
                                headItem = null;
                                dataService.clearAccountConfig();
                            }
                        } else {
                            // find most recent item in the section that is already in the list
                            int itemIndex = indexOfItem((FeedItem) items.get(items.size() - 1), sectionItems);
                            // Appends the items after the list's last item. If that item is not in
                            // the loaded list, nothing is appended.
                            if (itemIndex >= 0 && itemIndex + 1 < sectionItems.size()) {
                                // we found the most recent item in the section, so insert
                                // every item after that to the end of the list
                                List<FeedItem> suffix = sectionItems.subList(itemIndex + 1, sectionItems.size());
                                for (FeedItem item : suffix) {
                                    items.add(item);
                                    if (item.pending) {
                                        unreadItem = item;
                                    }
                                }
                            }
                        }

                        // trigger page creation with the new/current position appearing first
                        createPages(0, refresh, new SectionRefreshFinishRunnable(this));
                    }

                    if (adLoader != null && !initialLoaded) {
                        // The ad loader is hooked up again only for a new update ID, and only
                        // until initialLoaded.
                        String updateId = section.getMeta().updateId;
                        if (!hasRefreshedId || (updateId == null ? lastRefreshId != null : !updateId.equals(lastRefreshId))) {
                            lastRefreshId = section.getMeta().updateId;
                            hasRefreshedId = true;
                            loadPage(0, null);
                        }
                    }
                    showPendingItem();
                } else if (pages.size() == 0) {
                    emptyView.showEmpty();
                }
                break;
            default:
                break;
        }
    }

    private static int indexOfItem(FeedItem item, List items) {
        int currentIndex = 0;
        for (Object currentItem : items) {
            // Matches by ID, not identity. The first match wins and -1 means absent.
            if (((FeedItem) currentItem).id.equals(item.id)) {
                return currentIndex;
            }
            currentIndex++;
        }

        return -1;
    }

    /**
     * @return the first item after the head item, or null if there is none
     */
    private FeedItem getCurrentItem() {
        // The head item, when there is one, sits at index 0, so the item after it is used.
        int sectionOffset = headItem == null ? 0 : 1;
        return this.items.size() > sectionOffset ? (FeedItem) items.get(sectionOffset) : null;
    }

    public final FeedItem getMatchingItem() {
        FeedItem viewedItem = getCurrentItem();
        if (viewedItem != null) {
            FeedItem firstSectionItem = this.section.getFirstItem();
            // Returns the section's own instance, and only when the IDs match.
            if (firstSectionItem != null && firstSectionItem.id.equals(viewedItem.id)) {
                return firstSectionItem;
            }
        }
        return null;
    }

    /**
     * Build the list of items to show, starting with the head item if there is one.
     *
     * @return a List built from the loaded items of this section
     */
    private List buildItemList() {
        List target = new ArrayList();
        if (headItem != null) {
            target.add(headItem);
            // leave out the section's copy of the head item
            String insertId = headItem.id;
            for (FeedItem item : (List<FeedItem>) section.getItemsLoaded()) {
                // The section's copy of the head item is left out so it is not shown twice. Its
                // pending flag still counts.
                if (!item.id.equals(insertId)) {
                    target.add(item);
                }
                if (item.pending) {
                    unreadItem = item;
                }
            }
        } else {
            for (FeedItem item : (List<FeedItem>) section.getItemsLoaded()) {
                target.add(item);
                if (item.pending) {
                    unreadItem = item;
                }
            }
        }
        return target;
    }

    /**
     * Create section pages from items
     *
     * @param startPageOrItem either an item id (String) to create pages up to that item or (Integer) how many pages to create
     */
    private void createPages(Object startPageOrItem, boolean atBeginning, ActivityCallback processPagesRunnable) {
        // Only one page creation runs at a time. Calls made while the flag is set are dropped, not
        // queued.
        if (creatingPages.compareAndSet(false, true)) {
            String itemId = startPageOrItem instanceof String ? (String) startPageOrItem : null;
            // A String argument or a non-positive count falls back to 5 pages.
            int targetPagesToLoad = startPageOrItem instanceof Integer ? (Integer) startPageOrItem : 5;
            long start = System.currentTimeMillis();
            List newlyCreatedPages = new ArrayList();
            List sectionItems = items;
            boolean creatingFirstPages = pages.size() == 0;
            int currentPosition = currentPage;
            AtomicInteger itemCount = new AtomicInteger();
            Set<String> addedIds = new HashSet<String>();

            if (pendingTrim) {
                clearAdPages();
            }

            // when inserting at the beginning load everything
            if (atBeginning) {
                // Prepending takes every new item. A search by item ID allows up to 100 pages
                // until the item shows up.
                targetPagesToLoad = Integer.MAX_VALUE;
            } else if (itemId != null) {
                targetPagesToLoad = 100;
            } else if (targetPagesToLoad <= 0) {
                targetPagesToLoad = 5;
            }

            // either add to the beginning, or append to where we are at
            int targetPage = atBeginning ? 0 : pages.size();
            // stop after three items that would need a new page beyond the target
            int failureCount = 0;
            // Set when prepending stops at an item already on a page. PagesCreatedRunnable gets
            // it.
            AtomicBoolean encounteredLoadedItem = new AtomicBoolean(false);
            try {
                int numSectionItems = sectionItems.size();
                int insertIndex = targetPage;
                for (int sectionIndex = 0; sectionIndex < numSectionItems; sectionIndex++) {
                    FeedItem item = (FeedItem) sectionItems.get(sectionIndex);
                    // Once the item is found, the limit becomes max(4, pages made + 1). Found
                    // after 2 pages the limit is 4; after 7 pages it is 8.
                    if (itemId != null && item.id.equals(itemId)) {
                        // target max number of pages so that we can navigate there
                        targetPagesToLoad = Math.max(4, newlyCreatedPages.size() + 1);
                    }
                    // Prepending stops at the first item already placed, because everything after
                    // it is on pages already.
                    if (loadedItemIds.contains(item.id)) {
                        if (atBeginning) {
                            encounteredLoadedItem.set(true);
                            break;
                        }
                        continue;
                    }
                    // Marked before the skip checks, so skipped items are never looked at again.
                    // addedIds lets a failure undo this call only.
                    loadedItemIds.add(item.id);
                    addedIds.add(item.id);

                    if (section.shouldSkip(item)) {
                        continue;
                    }

                    if (showOnlyUnread && item.read) {
                        continue;
                    }

                    // skip other status placeholders without data
                    if (item.type == null || (item.type.equals("status") && item.getStatus() == null)) {
                        continue;
                    }

                    String type = item.type;
                    SectionItem sectionItem;
                    createView: {
                        FeedItem viewItem;
                        // Unknown types are shown as a status of their first child. Without
                        // children no view is made, but the ID stays taken.
                        if (!type.equals("status") && !type.equals("post") && !type.equals("image")
                                && !type.equals("video") && !type.equals("album") && !type.equals("audio")) {
                            // an item we don't know how to handle is shown as its first child
                            if (item.children == null || item.children.size() <= 0) {
                                sectionItem = null;
                                break createView;
                            }
                            viewItem = item.children.get(0);
                            type = "status";
                        } else {
                            viewItem = item;
                        }

                        if ("post".equals(type)) {
                            sectionItem = new PostItemView(context, viewItem);
                        } else if ("album".equals(type)) {
                            sectionItem = new AlbumItemView(context, viewItem);
                        } else if ("image".equals(type)) {
                            sectionItem = new ImageItemView(context, viewItem);
                        } else if ("video".equals(type)) {
                            sectionItem = new VideoItemView(context, viewItem);
                        } else if ("audio".equals(type)) {
                            sectionItem = new AudioItemView(context, viewItem);
                        } else {
                            // everything else is shown as a status.
                            sectionItem = new StatusItemView(context, viewItem);
                        }

                        // associate the view to the section
                        sectionItem.setSection(section);
                    }

                    if (sectionItem != null) {
                        // set the item on the page
                        SectionPage page = null;
                        // Items needing their own page always start a new page.
                        if (!sectionItem.needsOwnPage()) {
                            // try to put the item into one of the recent pages
                            int startIndex = Math.max(0, insertIndex - pagesPerScreen);
                            // Only the pagesPerScreen pages before the insert point are tried. At
                            // insert index 6 with 2 pages per screen, pages 4 and 5 are checked.
                            for (int i = startIndex; i < insertIndex; i++) {
                                SectionPage candidate = (SectionPage) pages.get(i);
                                if (!candidate.viewed && candidate.fits(sectionItem)) {
                                    page = candidate;
                                    break;
                                }
                            }
                        }

                        int nextIndex;
                        if (page == null) {
                            if (newlyCreatedPages.size() >= targetPagesToLoad) {
                                // we've created enough pages, so leave the item for later
                                loadedItemIds.remove(item.id);
                                // The first two items that would overflow are left for later while
                                // the loop looks for items that fit existing pages. The third ends
                                // the loop.
                                if (++failureCount < 3) {
                                    continue;
                                }
                                break;
                            }

                            page = new SectionPage(this);
                            newlyCreatedPages.add(page);
                            // The new page takes insertIndex, so anything inserted next goes after
                            // it.
                            nextIndex = insertIndex + 1;
                            pages.add(insertIndex, page);
                        } else {
                            nextIndex = insertIndex;
                        }

                        // if there is an ad waiting for this position, then add it here
                        if (adsByPosition != null && adsByPosition.containsKey(nextIndex)) {
                            AdSlotImages promotedPageImage = (AdSlotImages) adsByPosition.remove(Integer.valueOf(nextIndex));
                            AdPage adPage = createAdPage(promotedPageImage);
                            newlyCreatedPages.add(adPage);
                            if (adPageIndices == null) {
                                adPageIndices = new LinkedHashSet<Integer>();
                            }

                            adPageIndices.add(nextIndex);
                            insertIndex = nextIndex + 1;
                            pages.add(nextIndex, adPage);
                        } else {
                            insertIndex = nextIndex;
                        }

                        page.addItem(sectionItem);
                        itemCount.incrementAndGet();
                    }
                }
            } catch (Throwable e) {
                // something went wrong creating pages, so clean up the pages we just added
                // this prevents pages from getting stuck with no way to clean up views later
                // or mixing diverged list of items vs. pages
                for (int i = newlyCreatedPages.size(); --i >= 0; ) {
                    // Drops the pages this call created, wherever they were inserted, and
                    // forgets only the IDs it added. The flag is cleared so later calls can run.
                    pages.remove(newlyCreatedPages.get(i));
                }
                loadedItemIds.removeAll(addedIds);
                creatingPages.set(false);
                if (e instanceof RuntimeException) {
                    throw (RuntimeException) e;
                } else {
                    throw new RuntimeException("unexpected exception creating pages", e);
                }
            }

            if (adLoader != null && adLoader.isEnabled()) {
                if (initialLoaded && !adRequested) {
                    // More ads are requested once the pages reach 8 past the last ad. With the
                    // last ad at 12, 20 pages trigger a request for 13 to 32.
                    if (pages.size() - 8 >= lastAdPosition) {
                        requestAds(lastAdPosition + 1, lastAdPosition + 20);
                    }
                }
            }

            // Page views are built on the UI thread. It gets the start index and current page as
            // they were when creation began.
            dataService.runOnMainThread(new PagesCreatedRunnable(this, newlyCreatedPages, processPagesRunnable, targetPage, encounteredLoadedItem, creatingFirstPages, currentPosition));

            // if we have ad pages that need inserting, do it now
            if (adInsertIndex < pages.size()) {
                List adPagesToAdd = takeAdPages(adInsertIndex, pages.size());
                if (adPagesToAdd != null && adPagesToAdd.size() > 0) {
                    dataService.runOnMainThread(new SectionItemsUpdateRunnable(this, adPagesToAdd, targetPage));
                }
            }
        }
    }

    /**
     * Transform ads into ad pages, or store them to add at a later point.
     *
     * @param result ads from the ad loader
     */
    private void insertAds(List<AdSlotImages> result) {
        if (adsByPosition == null) {
            adsByPosition = new LinkedHashMap<Integer, AdSlotImages>();
        }

        int orientation = getResources().getConfiguration().orientation;
        // While pages are being created, every usable ad is only queued by page and no page is
        // inserted.
        if (!creatingPages.compareAndSet(false, true)) {
            Log.main.warning("someone was already creating pages, we can't insert ad pages at this time");
            for (AdSlotImages image : result) {
                // Ads with a negative page or no asset for the current orientation are dropped.
                if (image != null && image.getPage() >= 0 && image.hasAsset(orientation)) {
                    adsByPosition.put(image.getPage(), image);
                    lastAdPosition = image.getPage();
                }
            }
        } else {
            int insertPos = pages.size();
            Map<Integer, AdPage> pageTarget = new LinkedHashMap<Integer, AdPage>();
            for (AdSlotImages image : result) {
                if (image != null && image.getPage() >= 0 && image.hasAsset(orientation)) {
                    // skip ads whose page already exists after the current page
                    if (image.getPage() > currentPage && image.getPage() < pages.size()
                            && (pages.get(image.getPage()) instanceof AdPage)) {
                        continue;
                    }
                    // Ads at or before the end become pages now. Each one moves the end by one.
                    // With 10 pages, ads for 4 and 11 both fit, since the first moves the end to
                    // 11.
                    if (image.getPage() <= insertPos) {
                        AdPage adPage = createAdPage(image);
                        pageTarget.put(image.getPage(), adPage);
                        insertPos++;
                    } else {
                        adsByPosition.put(image.getPage(), image);
                    }

                    // Last accepted ad in result order, which is not always the highest page.
                    lastAdPosition = image.getPage();
                }
            }

            // add those pages on the main thread
            dataService.runOnMainThread(new SectionMapUpdateRunnable(this, pageTarget));
        }
    }

    AdPage createAdPage(AdSlotImages image) {
        int orientation = getResources().getConfiguration().orientation;
        // The ad is shown through a synthetic image item carrying the link, asset and bounds for
        // the current orientation.
        FeedItem promotedItem = new FeedItem();
        promotedItem.type = "image";
        promotedItem.socialKey = section.getService();
        promotedItem.adLink = image.getLink();
        promotedItem.adAsset = image.getAsset(orientation);
        promotedItem.adBounds = image.getBounds(orientation);
        AdPage adPage = new AdPage(this);
        adPage.setAd(image);
        adPage.addItem(new AdItemView(getContext(), promotedItem, image));
        return adPage;
    }

    private List takeAdPages(int start, int end) {
        List result = null;
        if (adsByPosition == null || adsByPosition.size() == 0) {
            return result;
        }

        // Entries come in insertion order. Each page taken pushes later positions by one, so end
        // grows. With a range of 5 to 10 and keys 7 then 11, both are taken.
        Iterator<Map.Entry<Integer, AdSlotImages>> values = adsByPosition.entrySet().iterator();
        while (values.hasNext()) {
            Map.Entry<Integer, AdSlotImages> entry = values.next();
            int key = entry.getKey();
            if (key >= start && key <= end) {
                if (result == null) {
                    result = new ArrayList();
                }
                result.add(createAdPage(entry.getValue()));
                values.remove();
                end++;
            }

            // Stops at the first key past the range. Later entries stay queued even if smaller.
            if (key > end) {
                break;
            }
        }
        return result;
    }

    /**
     * Json of all ads currently loaded in this section
     */
    public final String getAdPagesJson() {
        // Null without an ad loader or shown ads. Otherwise a JSON array of each shown ad's json,
        // in insertion order.
        if (adLoader != null && adPageIndices != null && adPageIndices.size() > 0) {
            JSONArray ads = new JSONArray();
            for (Integer index : (Set<Integer>) adPageIndices) {
                // Indices that no longer point at an ad page are logged and left out.
                if (index.intValue() < pages.size() && pages.get(index) instanceof AdPage) {
                    AdSlotImages slotImage = ((AdPage)pages.get(index.intValue())).getAd();
                    ads.put((slotImage).json);
                    continue;
                }
                Log.main.info("adPageIndices includes indices that aren't adPages %s - %s", index, adPageIndices);
            }
            return ads.toString();
        }
        return null;
    }

    /**
     * Update the audio controls of all pages.
     */
    public final void updatePageStates() {
        for (SectionPage page : (List<SectionPage>) pages) {
            if (page.header != null) {
                // Only the first page animates its audio button.
                page.header.updateAudioButton(page.index == 0);
            }
        }
    }

    public final void registerListener() {
        // Registers once. pauseGl unregisters it.
        if (audioPlayer != null && unreadListener == null) {
            unreadListener = new AudioEventListener(this);
            audioPlayer.addObserver(unreadListener);
        }
    }

    /**
     * Load more when we're near the end of the pages.
     */
    final void loadMoreIfNeeded() {
        // Near the end means within 8 page views of it. With 20 page views, that is from page 12
        // on.
        boolean isCurrentOrAheadButAtEdge = currentPage >= pageViews.size() - 8;
        // Few items are loaded but not yet on pages, so the section is asked for more.
        boolean withinPrefetchThreshold = (items.size() - loadedItemIds.size()) < prefetchThreshold;
        if (isCurrentOrAheadButAtEdge) {
            if (withinPrefetchThreshold) {
                // if we're waiting for ads, or already trying to load pages, then don't request more
                if (!adPending && !pagesLoading) {
                    section.refreshNow(false);
                }
            }
            createPages(0, false, null);
        }
    }

    /**
     * Collect all items in a range of pages.
     * @param pagesToSkip number of pages to look through for the first items
     * @param pagesToCollect number of pages to collect items for after that
     * @param startPage index of first page to fetch
     * @param pageStep iteration step.
     * @param target list to stash the items in. or null to create a new list
     * @return all items collected, or null if there were none.
     */
    private List collectPageItems(int pagesToSkip, int pagesToCollect, int startPage, int pageStep, List target) {
        int pageCount = pages.size();
        int initialPos = target == null ? 0 : target.size();

        int pageIndex
            = startPage;
        // Looks at up to pagesToSkip pages in pageStep direction until one gives items. Collecting
        // starts from that page.
        while (--pagesToSkip >= 0 && pageIndex >= 0 && pageIndex < pageCount) {
            target = ((SectionPage)pages.get(pageIndex)).collectItems(target);
            // we found items
            if (target != null && target.size() > initialPos) {
                break;
            }
            pageIndex += pageStep;
        }

        if (target != null && target.size() > initialPos) {
            // found items, so collect the following pages too
            while (--pagesToCollect >= 0 && pageIndex >= 0 && pageIndex < pageCount) {
                target = ((SectionPage)pages.get(pageIndex)).collectItems(target);
                pageIndex += pageStep;
            }
        }

        return target;
    }

    @Override
    public final void resume() {
        super.resume();
        registerListener();

        // The cache and the current page's items are refreshed only when a current page exists.
        // New pages are tried either way.
        if (currentPage < pages.size()) {
            updateItemCache();
            ((SectionPage)pages.get(currentPage)).visitItems(new SectionItemListener(this));
        }

        createPages(0, false, null);
    }

    /**
     * Remove ad pages after the current page and request them again.
     */
    final void clearAdPages() {
        // Only when pages exist after the current one. Queued ads and recorded indices are dropped
        // and asked for again.
        if (adLoader != null && adLoader.isEnabled() && currentPage + 1 < pages.size()) {
            removeAdPages(currentPage + 1, pages.size() - 1);
            if (adsByPosition != null) {
                adsByPosition.clear();
                adsByPosition = null;
            }
            if (adPageIndices != null) {
                adPageIndices.clear();
                adPageIndices = null;
            }

            requestAds(currentPage + 1, lastAdPosition);
        }
    }

    private void requestAds(int startPage, int endPage) {
        // A request is sent only while adRequested is unset. Later calls do nothing while it stays
        // set.
        if (!adRequested && adLoader != null && adLoader.isEnabled()) {
            adLoader.chooseSectionAdSlots(this.section, startPage, endPage, getWidth(), getHeight());
            adRequested = true;
        }
    }

    final void removeAdPages(int start, int end) {
        // Off the main thread the removal is reposted to it.
        if (!dataService.isMainThread()) {
            dataService.runOnMainThread(new SectionRangeRunnable(this, start, end));
        } else {
            // Walking down from end, both bounds inclusive, means each removal leaves the indices
            // still to check unchanged.
            while (end >= start) {
                if (pages.get(end) instanceof AdPage) {
                    pages.remove(end);
                    removePageView(end);
                }
                end--;
            }
        }
    }

    @Override
    public final void pause() {
        super.pause();
        // Read state is only tracked for flushing in unread-only mode.
        if (showOnlyUnread) {
            section.flushReadState();
        }
    }

    /**
     * Unhook!
     */
    @Override
    public final void pauseGl() {
        super.pauseGl();
        if (adLoader != null && pageLoadListener != null) {
            adLoader.removeObserver(pageLoadListener);
        }
        // Clearing these disables every ad and audio path guarded by a null check.
        adLoader = null;
        if (audioPlayer != null && unreadListener != null) {
            audioPlayer.removeObserver(unreadListener);
        }
        audioPlayer = null;
    }

    /**
     * Refreshes the view for the specified item on the current page.
     *
     * @param item item view to refresh.
     */
    public final void refreshItem(FeedItem item) {
        // currentPage must index an existing page here.
        SectionPage page = (SectionPage)pages.get(currentPage);
        SectionItem itemView = page.findItemView(item);
        if (itemView != null) {
            dataService.runOnMainThread(new ItemLayoutRunnable(this, itemView));
        }
    }

    private void updateItemCache() {
        // collect the items of the pages on our left and right
        List items = collectPageItems(3, 8, currentPage, -1, null);
        // Looks back up to 3 pages from the current one, then forward from the next, collecting up
        // to 8 pages each way.
        items = collectPageItems(3, 8, currentPage + 1, 1, items);

        // resolve items, and their replies
        if (items != null) {
            Map<String, FeedItem> resolved = new HashMap<String, FeedItem>(3);
            for (Object item1 : items) {
                FeedItem item = ((SectionItem) item1).getItem().getRootItem();
                // Root items and their replies are cached by ID. A later duplicate ID replaces the
                // earlier one.
                resolved.put(item.id, item);
                if (item.replies != null) {
                    for (FeedItem reply : item.replies) {
                        resolved.put(reply.id, reply);
                    }
                }
            }

            dataService.fetchByKeys(resolved);
        }
    }

    public final void preparePage(int index) {
        if (trackViews) {
            // An out-of-range index, such as -1 from reloadCurrentPage, skips the visit but still
            // marks the section read.
            if (index >= 0 && pages != null && index < pages.size()) {
                ((SectionPage) pages.get(index)).visitItems(new ItemFlagListener(this));
            }

            FlipboardManager.instance.queueSaveItem(this.section, null);
        }
    }

    @Override
    protected final void onFlipFinished() {
        super.onFlipFinished();

        updateItemCache();

        final int currentPage = getCurrentPage();
        final int maxPage = pages.size() - 1;

        if (markReadAfterFlip) { // make sure we're actually on the last page
            if (currentPage == maxPage) {
                FlipboardManager manager = FlipboardManager.instance;
                // The delay is configured in seconds and 0 means 500 ms. A value of 1.5 gives 1500
                // ms.
                int delay = (int) (manager.getUserSettings().lastPageDelay * 1000.0F);
                manager.postToMainAfter((long) (delay == 0 ? 500 : delay), new SectionPageRunnable(this));
            }
        }
    }

    @Override
    protected final boolean isAdvanceLocked() {
        return false;
    }

    @Override
    public final void flipTo(FlipDirection direction) {
        super.flipTo(direction);
        if (direction == FlipDirection.NEXT) {
            Analytics.instance.logEvent("nanoFlips");
        }
    }

    @Override
    public final void onFlipComplete(FlipDirection direction) {
        super.onFlipComplete(direction);
        maxSectionDepth = Math.max(maxSectionDepth, pagesVisible);

        // Captured now; the page change is handled on the main thread, as it lays out pages.
        final int fromPage = this.currentPage;
        dataService.postToMain(new SectionNavigateRunnable(this, direction, fromPage));
    }

    @Override
    protected final void onPreviousEdge() {
        if (Connectivity.instance.isConnected()) {
            // A non-null refreshDialog marks the refresh as user-started, so onEvent swaps the new
            // items in at once.
            refreshDialog = new FLProgressDialog((Activity)getContext(), R.string.refreshing);
            refreshDialog.setOnCancelListener(new RefreshCancelListener(this));
            refreshDialog.prepare();
            ((FlipboardActivity)getContext()).showDialogSafely(refreshDialog);
            section.refresh(true);
            Analytics.instance.logEvent("nanoTimelinePullToRefresh");
        } else {
            MessageToast.showMessage((FlipboardActivity)getContext(),
                    getContext().getResources().getString(R.string.no_network));

        }
    }

    @Override
    protected final void onNextEdge() {
        if (Connectivity.instance.isConnected()) {
            section.refreshNow(true);
            // Pages are created from already loaded items while the refresh runs.
            createPages(0, false, null);
        } else {
            MessageToast.showMessage((FlipboardActivity)getContext(),
                    getContext().getResources().getString(R.string.no_network));
        }
    }

    final void scheduleUpdate() {
        ImageLoader.instance.schedule(new ImagePrefetchRunnable(this));
    }

    /**
     * Immediately remove an item from the current page.
     *
     * @param item item to remove.
     */
    public final void hideItem(FeedItem item) {
        SectionPage sectionPage = (SectionPage)pages.get(getCurrentPage());
        // Only the current page is changed.
        sectionPage.removeItem(item.id);
    }

    public final void reloadCurrentPage() {
        onFlipFinished();
        // -1 marks the section read without visiting any page.
        preparePage(-1);
        loadMoreIfNeeded();
    }

    final void showPendingItem() {
        // Opens the item once. The context must be a FeedActivity.
        if (unreadItem != null) {
            ((FeedActivity)getContext()).openItem(unreadItem, this.section);
            unreadItem = null;
        }
    }


    // ---- flip view

    /** The deepest page reached (pages seen), for the usage report. */
    public int maxSectionDepth;
    /** A page asked for before its view existed (flipTo(int)); -1 when none. */
    private int pendingFlipPosition = -1;

    @Override
    protected final View getNextView() {
        return currentPage + 1 < pageViews.size() ? (View) pageViews.get(currentPage + 1) : null;
    }

    @Override
    protected final View getPreviousView() {
        return currentPage > 0 && currentPage - 1 < pageViews.size() ? (View) pageViews.get(currentPage - 1) : null;
    }

    @Override
    public final int getPageTotal() {
        return pageViews.size();
    }

    @Override
    public final PageBitmap getPageBitmap(int pageIndex) {
        if (pageIndex >= 0 && pageIndex < pageViews.size() && ScreenshotPool.instance != null) {
            return ScreenshotPool.instance.capture((View) pageViews.get(pageIndex));
        }
        return null;
    }

    /** Pictures of the page shown and its neighbours, for the next turn. */
    @Override
    protected final void prepareRenderer() {
        if (ScreenshotPool.instance == null || getActiveFlipCount() > 0 || getWidth() == 0) {
            return;
        }
        for (int i = currentPage - 1; i <= currentPage + 1; i++) {
            FlipPage page = i >= 0 && i < pageViews.size() ? renderer.getPage(i) : null;
            if (page != null && (!page.created || page.dirty)) {
                page.setBitmap(getPageBitmap(i));
            }
        }
    }

    @Override
    public final void addPageView(int index, View page) {
        super.addPageView(index, page);
        renumberPages();
    }

    @Override
    public final void removePageView(int index) {
        super.removePageView(index);
        renumberPages();
    }

    private void renumberPages() {
        for (int i = 0; i < pages.size(); i++) {
            ((SectionPage) pages.get(i)).index = i;
        }
    }

    /** New pages are in: the empty page goes, and a page asked for before is shown. */
    final void onPagesAdded(boolean firstPages) {
        emptyView.hide();
        if (pendingFlipPosition >= 0 && pendingFlipPosition < pageViews.size()) {
            jumpToPage(pendingFlipPosition);
            pendingFlipPosition = -1;
        } else if (firstPages) {
            jumpToPage(Math.min(currentPage, pageViews.size() - 1));
        }
        postFlipCheck();
    }

    /** Shows the page at once (a saved position); remembered until the page exists. */
    public final void flipTo(int page) {
        if (page >= 0 && page < pageViews.size()) {
            jumpToPage(page);
        } else {
            pendingFlipPosition = page;
        }
    }

    /** Turns to the page. */
    final void scrollToPage(int page) {
        if (page >= 0 && page < pageViews.size() && page != currentPage) {
            flipToPage(page);
        }
    }

    public final int getFlipPosition() {
        return getCurrentPage();
    }

    public final int getFlipsInProgress() {
        return getActiveFlipCount();
    }

    public final void flipUp() {
        flipPrevious();
    }

    public final void flipDown() {
        flipNext();
    }

    /** No pages could be made: the loading page while the section loads, else the empty page. */
    final void handleNoPages() {
        if (section.isInProgress()) {
            emptyView.showLoading();
        } else {
            emptyView.showEmpty();
        }
    }

    // ---- used by SectionActivity

    public final String getAdSlotsState() {
        return getAdPagesJson();
    }

    public final FeedItem getFirstVisibleItem() {
        SectionPage page = currentPage();
        if (page != null && !page.items.isEmpty()) {
            return page.items.get(0).getItem();
        }
        return null;
    }

    /** Adds the items of every page, in page order. */
    public final void collectItems(ArrayList target) {
        for (Object page : pages) {
            for (SectionItem item : ((SectionPage) page).items) {
                target.add(item.getItem());
            }
        }
    }

    /** Redraws the item on the page shown. */
    public final void redrawItem(FeedItem item) {
        if (currentPage < pages.size()) {
            refreshItem(item);
        }
    }

    /** The item changed: every view of it is updated. */
    public final void itemUpdated(FeedItem item) {
        for (Object page : pages) {
            SectionItem itemView = ((SectionPage) page).findItemView(item);
            if (itemView != null) {
                dataService.runOnMainThread(new ItemLayoutRunnable(this, itemView));
            }
        }
    }

    /** The reader asked for a refresh (the menu): the same as pulling the first page down. */
    public final void refresh() {
        onPreviousEdge();
    }

    /** Makes up to that many more pages from the items loaded. */
    final void refresh(int pageCount) {
        createPages(Integer.valueOf(pageCount), false, null);
    }

    public final void onNetworkReconnect() {
        updateHeaderConnectivity();
        if (Connectivity.instance.isConnected()) {
            if (pages.size() == 0) {
                section.refresh(false);
            } else {
                createPages(0, false, null);
            }
            updateEmptyState();
        }
    }

    public final void showOptions() {
        SectionPage page = currentPage();
        if (page != null) {
            page.header.showOverflowMenu();
        }
    }

    public final void updateHeader() {
        for (Object page : pages) {
            SectionPage sectionPage = (SectionPage) page;
            sectionPage.header.updateAddButton();
            sectionPage.header.updateAudioButton(false);
        }
    }

    /** The items may have changed (settings...): the list is built again and pages follow. */
    public final void updateContent() {
        items = buildItemList();
        SectionPage page = currentPage();
        if (page != null) {
            page.reload();
        }
        createPages(0, false, null);
    }

    /** The reader leaves the section: everything hooked up is let go. */
    public final void close() {
        pause();
        pauseGl();
        section.removeObserver(this);
        if (connectivityListener != null) {
            Connectivity.instance.removeObserver(connectivityListener);
            connectivityListener = null;
        }
        emptyView.hide();
    }

    public final void dumpPages() {
        logger.info("%s pages, current %s", pages.size(), currentPage);
        for (int i = 0; i < pages.size(); i++) {
            SectionPage page = (SectionPage) pages.get(i);
            List ids = new ArrayList();
            for (SectionItem item : page.items) {
                ids.add(item.getItem().id);
            }
            logger.info("page %s%s%s: %s", i, page instanceof AdPage ? " (ad)" : "", page.isLoading ? " (loading)" : "", ids);
        }
    }

    public final void dumpSection() {
        logger.info("section %s: %s items, %s placed on pages", section.getTitle(), items.size(), loadedItemIds.size());
    }
}
