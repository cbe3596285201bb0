/*
 * Shows one section's feed items as flippable tablet pages and interleaves ad pages into them.
 * onCreate sorts the section's loaded items into regularItems and featuredItems. onCreateView
 * turns the front of regularItems into the first Group and page, using createGroupFromItems to
 * pick a layout and createGroupView to build it. buildMoreGroups then hands copies of these lists
 * to a posted task, and the creatingPages flag makes that work, and insertAdPages, start only when
 * no other page creation is running. Flip states from the container arrive in onEvent and drive
 * position updates, marking pages read and loading more, while static helpers turn ad-manager
 * callbacks into requests, pending slots and inserted ad pages. Times and flip counts gathered
 * over the fragment's life go out in one usage event from onDestroy.
 */
package flipboard.gui.section;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import flipboard.activities.ComposeActivity;
import flipboard.activities.ContentDrawerActivity;
import flipboard.activities.DetailActivity;
import flipboard.activities.DetailTabletActivity;
import flipboard.activities.FlipboardActivity;
import flipboard.activities.FlipboardFragment;
import flipboard.activities.SectionTabletActivity;
import flipboard.activities.SubsectionActivity;
import flipboard.app.AnimRes;
import flipboard.app.AppIds;
import flipboard.app.ColorRes;
import flipboard.app.FlipboardApplication;
import flipboard.app.LayoutRes;
import flipboard.app.StringIds;
import flipboard.gui.actionbar.FLActionBar;
import flipboard.gui.MessageToast;
import flipboard.gui.flip.AbstractFlipView;
import flipboard.gui.flip.FlipContainer;
import flipboard.gui.flip.FlipDirection;
import flipboard.gui.flip.FlipState;
import flipboard.gui.item.AdImageItemTablet;
import flipboard.gui.item.AlbumItemTablet;
import flipboard.gui.item.AudioItemTablet;
import flipboard.gui.item.ImageItemTablet;
import flipboard.gui.item.ItemCallbacks;
import flipboard.gui.flip.FlippingContainer;
import flipboard.gui.item.ListItemTablet;
import flipboard.gui.item.PostItemTablet;
import flipboard.gui.item.PostItemTabletEnumerated;
import flipboard.gui.item.StatusItemTablet;
import flipboard.gui.item.VideoItemTablet;
import flipboard.io.Analytics;
import flipboard.io.Connectivity;
import flipboard.io.UsageEvent;
import flipboard.model.AlbumTemplate;
import flipboard.model.AlbumTile;
import flipboard.model.FeedItem;
import flipboard.service.AdManager;
import flipboard.service.AdSlotImages;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.SectionSettingsDialog;
import flipboard.service.UserSession;
import flipboard.service.audio.AudioManager2;
import flipboard.settings.Googlereader;
import flipboard.util.AndroidUtil;
import flipboard.util.Log;
import flipboard.util.Observer;
import flipboard.util.Strings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Observes the flip container through onEvent and receives scrubber and section callbacks as a
 * SectionListener, so most entry points run on the UI thread.
 */
public final class SectionFragment extends FlipboardFragment implements SectionListener, Observer {

	/**
	 * When enabled, createGroupFromItems also scores each chosen item against its tile.
	 */
	public static final Log templateLogger = Log.create("templates");

	FlipboardManager flipboardManager = FlipboardManager.instance;

	/**
	 * Page groups in flip order, saved in onSaveInstanceState and used to rebuild pages when the
	 * view is recreated; ad groups whose ad lacks artwork for the orientation stay in the list
	 * without a page.
	 */
	ArrayList groups;
	List pendingGroups;
	/**
	 * Items not yet placed in any group; createGroupFromItems removes each item it uses from the
	 * list it is given.
	 */
	LinkedList regularItems;
	LinkedList featuredItems;
	SectionScrubber scrubber;
	/**
	 * Index of the group the reader is on; it is saved with the state and clamped to the group
	 * count when the view is rebuilt.
	 */
	int currentViewIndex;

	FlipContainer scrollView;

	Section section;
	private Observer sectionListener;
	boolean isFiltered;
	/**
	 * Starts at 1 so the first page counts as a flip; container flips and flips reported by detail
	 * activities are added to it.
	 */
	private int totalFlipCount = 1;
	private int flipCount;
	private View sectionTitleButton;
	private UsageEvent sectionViewEvent;
	/**
	 * Milliseconds spent between onResume and onPause; detailActiveTime adds the active time each
	 * detail activity reports, and the usage event's duration is the sum of the two.
	 */
	private long layoutViewTime;
	private long detailActiveTime;
	private int maxSectionDepth;

	EmptySectionView emptySectionView;
	private int flipsSoFar;

	/**
	 * The last loaded item flagged openOnLaunch; openPendingDetail opens it once and clears it.
	 */
	FeedItem pendingDetailItem;
	private FeedItem headItem;
	/**
	 * Last entry of regularItems; appendNewItems finds its id in the section's loaded items to
	 * know where new items begin.
	 */
	FeedItem lastItem;
	private boolean hideRead;
	/**
	 * onPageShown does nothing unless this is set.
	 */
	private boolean isSpecialSection;
	private AlbumTemplate backupTemplate;

	private Observer audioListener;
	private Observer pageListener;
	AudioManager2 audioService;
	AdManager pageService;

	// ad pages
	boolean adsLoaded;
	/**
	 * Page index of the newest ad received; requestMoreAdsIfNeeded compares it with the page being
	 * reached.
	 */
	int lastAdPageIndex;
	Map pendingAds;
	boolean adPagesInserted;
	/**
	 * Set when an ad request goes out and cleared by addAdSlots or reloadAds, so requestAds never
	 * sends a second request while one is outstanding.
	 */
	boolean adRequestPending;
	int lastAdViewIndex;
	String adTargeting;
	int lastScrollX;
	int lastScrollY;

	/**
	 * Whoever switches this from false to true builds pages; a caller that finds it already true
	 * starts no build of its own.
	 */
	AtomicBoolean creatingPages;
	/** Set while a reload of the section's ads waits for its slots. */
	boolean hasAdPages;
	/** The index of the last ad page inserted. */
	int pageCount;

	/**
	 * pageService or audioService may be null, so every later use checks them first.
	 */
	public SectionFragment() {
		initFragment();
		creatingPages = new AtomicBoolean();
		audioService = flipboardManager.getAudioPlayer();
		pageService = flipboardManager.getAds();
	}

	/**
	 * message is the FlipState and arg the FlipDirection of the flip.
	 */
	@Override
	public void onEvent(Object sender, Object message, Object arg) {
		FlipState state = (FlipState) message;
		if (state == FlipState.FLIP_FINISHED) {
			flipboardManager.runOnMainThread(new UpdatePositionTask(this));
			if (markReadOnFlip) {
				// Marks the page one step against the flip direction from currentViewIndex, e.g.
				// index 4 after a NEXT flip gives page 3.
				onPageShown(currentViewIndex + ((FlipDirection) arg == FlipDirection.NEXT ? -1 : 1));
			}
			if (pageService != null && adsLoaded) {
				boolean forward = (FlipDirection) arg == FlipDirection.NEXT;
				flipboardManager.postToUi(new ScrollToItemTask(this, forward));
			}
		}
		else if (state == FlipState.FLIP_WILL_COMPLETE) {
			flipboardManager.runOnMainThread(new LoadMoreCheckTask(this));
		}
		else if (state == FlipState.FLIPS_IDLE) {
			int currentPage = scrollView.getCurrentPage();
			// Only when the reader rests on the last group is loading scheduled.
			if (markReadOnFlip && currentPage == groups.size() - 1) {
				FlipboardManager manager = FlipboardManager.instance;
				// The idle delay setting is in seconds, e.g. 1.5 becomes 1500 ms, and a zero
				// setting falls back to 500 ms.
				int delay = (int) (manager.getUserSettings().flipIdleDelay * 1000.0F);
				manager.postToMainAfter((long) (delay == 0 ? 500 : delay), new LoadNextPageTask(this));
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String sectionId = getArguments().getString("sid");
		if (sectionId != null) {
			section = flipboardManager.getUser().findSection(sectionId);
		}

		if (section != null) {
			// A flagged section that needs a refresh has its item list cleared before the items
			// are read below, so none of them are split into pages.
			if (section.isFlagged() && section.isNeedsRefresh()) {
				List previousItems = section.getItems();
				if (previousItems != null) {
					previousItems.clear();
				}
			}

			groups = new ArrayList();
			pendingGroups = new LinkedList();
			regularItems = new LinkedList();
			featuredItems = new LinkedList();
			hideRead = section.isGoogleReader() && section.getUnreadRemoteId() != null && Googlereader.show_only_unread;
			isSpecialSection = section.isCoverStories() || section.isGoogleReader();
			markReadOnFlip = section.isCoverStories() || Googlereader.mark_read_after_flip;
			// The manager's current item for this section leads regularItems; the loop skips it by
			// id so it is not added twice.
			headItem = flipboardManager.getCurrentItemFor(section);
			if (headItem != null) {
				regularItems.add(headItem);
			}
			String headItemId = (headItem == null)? null : headItem.id;
			// Split the items into regular and featured lists.
			for (FeedItem item : (List<FeedItem>) section.getItemsLoaded()) {
				// Items the section skips, and read items when hideRead is on, never reach either
				// list; openOnLaunch is still checked for the head item, and the last flagged item
				// wins.
				if (section.shouldSkip(item) || (hideRead && item.read)) {
					continue;
				}
				if (!item.id.equals(headItemId)) {
					if (item.featured) {
						featuredItems.add(item);
					}
					else {
						regularItems.add(item);
					}
				}
				if (item.openOnLaunch) {
					pendingDetailItem = item;
				}
			}
			// Without a head item, put a featured item with a known source near the front.
			if (headItem == null && featuredItems.size() > 0) {
				placeFirstItemInGroups(featuredItems, regularItems);
			}

			if (!regularItems.isEmpty()) {
				lastItem = (FeedItem) regularItems.get(regularItems.size() - 1);
			}

			// Removed again in onDestroy.
			sectionListener = new SectionUpdateListener(this);
			section.addObserver(sectionListener);

			// Built here but filled with counts and times and submitted in onDestroy.
			sectionViewEvent = new UsageEvent("section");
			sectionViewEvent.put("action", "viewed");
			sectionViewEvent.put("sectionType", "feed");
			sectionViewEvent.put("sectionIdentifier", section.getSectionId());
			sectionViewEvent.put("partnerID", section.getMetaText());
			String customStartLabel = getArguments().getString("content_discovery_from_source");
			if (customStartLabel != null) {
				sectionViewEvent.setSource(customStartLabel);
			}
		} else {
			getActivity().finish();
		}
	}

	/**
	 * Opens the detail screen with only this item's id and no source view, so no scale-up
	 * animation is used.
	 */
	final void openPendingDetail() {
		if (pendingDetailItem != null) {
			final Intent intent = new Intent(getActivity(), DetailTabletActivity.class);
			intent.putExtra("extra_item_ids", new String[] { pendingDetailItem.id });
			startDetailActivity(intent, pendingDetailItem, null);
			pendingDetailItem = null;
		}
	}

	@Override
	public void refreshActionBar() {
		FLActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.refreshItems();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outBundle) {
		super.onSaveInstanceState(outBundle);
		outBundle.putInt("current_view_index", currentViewIndex);
		outBundle.putParcelableArrayList("groupedItems", groups);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container) {
		if (section == null) {
			return null;
		}

		scrollView = new SectionGroup(inflater.getContext());
		scrollView.addObserver(this);

		scrubber = (SectionScrubber) View.inflate(inflater.getContext(), LayoutRes.section_scrubber, null);

		// Always hide labels in NYT flips
		String service = section.getService();
		if (service != null && service.equals("nytimes")) {
			scrubber.hideLabels();
		}
		flipboardManager.getUser();
		scrubber.setNotInLaunch(UserSession.isNotInLaunch());
		scrubber.setListener(this);
		scrubber.updateAudioIcon();
		container.addView(scrubber);

		// useAdAsBack is true for the first page, so when no template fits a backup-template group
		// of the first item is still made.
		if (groups.isEmpty()) {
			// create the first page
			Group firstGroup = createGroupFromItems(regularItems, Collections.<Group>emptyList(), true);
			SectionPageView pageView = firstGroup != null ? createGroupView(getActivity(), firstGroup) : null;
			if (pageView != null) {
				groups.add(firstGroup);
				pageView.setScrubber(scrubber);
				pageView.bindPage(section);
				pageView.bindItems();
				scrollView.addFlippableView(pageView);

				// Remaining items are grouped by a posted task rather than here.
				buildMoreGroups();
			}
			else {
				// No page could be built, so a loading view is shown and the section is refreshed.
				emptySectionView = new EmptySectionView(inflater.getContext());
				emptySectionView.bindPage(section);
				emptySectionView.showLoading();
				scrollView.addFlippableView(emptySectionView);
				scrubber.setBusyVisible(true);
				// Always refresh if section is empty
				section.refresh(false);
			}
			scrubber.setStepCount(1);
		}
		else {
			// A saved index beyond the groups is clamped, e.g. index 7 with 5 groups becomes 4.
			currentViewIndex = Math.min(currentViewIndex, groups.size() - 1);

			Group firstGroup = (Group) groups.get(currentViewIndex);
			int orientation = getResources().getConfiguration().orientation;
			int firstIndex = currentViewIndex;
			// An ad group becomes a static page only when its ad has artwork for the current
			// orientation.
			if (firstGroup instanceof Group.AdGroup) {
				AdSlotImages ad = ((Group.AdGroup) firstGroup).ad;
				SectionPageView pageView = new StaticSectionPage(inflater.getContext(), firstGroup, ad);
				if (ad.hasAsset(orientation)) {
					View contents = View.inflate(inflater.getContext(), LayoutRes.ad_image_item_tablet, null);
					pageView.addItemView((AdImageItemTablet)contents);
					pageView.firstPage = true;
					pageView.bindPage(section);
					pageView.bindItems();
					scrollView.addFlippableView(pageView);
				}
				else {
					// Without artwork the following group becomes the first page; startI records
					// that shift while startVI keeps the saved index.
					firstIndex++;
					firstGroup = (Group) groups.get(firstIndex);
					SectionPageView pageView2 = createGroupView(inflater.getContext(), firstGroup);
					pageView2.setScrubber(scrubber);
					pageView2.bindPage(section);
					pageView2.bindItems();
					scrollView.addFlippableView(pageView2);
				}
			}
			else {
				SectionPageView pageView2 = createGroupView(inflater.getContext(), firstGroup);
				pageView2.setScrubber(scrubber);
				pageView2.bindPage(section);
				pageView2.bindItems();
				scrollView.addFlippableView(pageView2);
			}

			final int startVI = currentViewIndex;
			final int startI = firstIndex;
			scrubber.setStepCount(groups.size());
			scrubber.setProgress(currentViewIndex);

			// A copy, so the task works on the groups as they stood even if the field changes
			// meanwhile.
			final ArrayList startingGroups = new ArrayList(groups);
			FlipboardManager.instance.postToUi(new BuildSectionItemsTask(this, startingGroups, startI, orientation, startVI));
		}

		return scrollView;
	}

	/**
	 * The scrubber is hidden over static pages, which hold ads, and shown over regular ones.
	 */
	@Override
	public void onViewCreated(final View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		scrubber.bringToFront();
		if (scrollView.getPageView(scrollView.getCurrentPage()) instanceof StaticSectionPage) {
			scrubber.setVisibility(View.INVISIBLE);
		}
		else {
			scrubber.setVisibility(View.VISIBLE);
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			view.addOnLayoutChangeListener(new SectionLayoutChangeListener(this));
		}
		else {
			// On older platform versions ad subscription happens here with scroll offsets of zero;
			// newer versions use the layout change listener.
			lastScrollX = 0;
			lastScrollY = 0;
			pageService = flipboardManager.getAds();
			if (pageService != null) {
				subscribePages();
			}
		}

		openPendingDetail();
	}

	@Override
	public void onDestroyView() {
		// Flip counts and the deepest page reached are read from the container before it is
		// dropped, since onDestroy reports them after the view is gone.
		if (scrollView != null) {
			scrollView.removeObserver(this);
			totalFlipCount += scrollView.flipCount;
			flipCount += scrollView.flipCount;
			maxSectionDepth = Math.max(scrollView.pagesVisible, maxSectionDepth);
			scrollView = null;
		}

		if (pageService != null) {
			if (pageListener != null) {
				pageService.removeObserver(pageListener);
			}
		}

		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (section != null && sectionListener != null) {
			section.removeObserver(sectionListener);
		}

		if (scrollView != null) {
			scrollView.removeObserver(this);
		}

		if (audioService != null && audioListener != null) {
			audioService.removeObserver(audioListener);
		}

		if (pageService != null) {
			if (pageListener != null) {
				pageService.removeObserver(pageListener);
			}
		}

		if (section != null) {
			if (section.isFlagged()) {
				section.reload();
			}
			else {
				section.trimItems();
			}
		}

		if (scrubber != null) {
			scrubber.setListener(null);
		}

		if (sectionViewEvent != null) {
			// Cart counts are reported when non-zero or whenever the section has a cart URL, so
			// such sections report zeros too.
			if (viewCartCount > 0 || section.getMeta().cartUrl != null) {
				sectionViewEvent.put("viewCart", viewCartCount);
			}
			int pushCount = FlipboardManager.instance.getPushCount();
			if (pushCount > 0 || section.getMeta().cartUrl != null) {
				sectionViewEvent.put("addToCart", pushCount);
			}
			sectionViewEvent.duration = layoutViewTime + detailActiveTime;
			// Reported in seconds, e.g. 12500 ms of layout time becomes 12.5.
			sectionViewEvent.put("layoutViewDuration", layoutViewTime / 1000.0);
			sectionViewEvent.put("totalFlipCount", totalFlipCount);
			sectionViewEvent.put("flipCount", flipCount + 1); // First flip in the total count but was not included in flipCount
			sectionViewEvent.put("maxSectionDepth", maxSectionDepth);
			if (section.getLabel() != null) {
				sectionViewEvent.put("strategy", section.getLabel());
			}
			sectionViewEvent.setService(section.getService());
			sectionViewEvent.submit();
		}
	}

	private int viewCartCount;
	private long resumeTime;
	/**
	 * Adds the time since the last onResume, e.g. resumed at 10000 ms and paused at 25000 ms adds
	 * 15000 ms.
	 */
	@Override
	public void onPause() {
		layoutViewTime += SystemClock.elapsedRealtime() - resumeTime;
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

		Activity activity = getActivity();
		if (section != null && !flipboardManager.getUser().containsSection(section)) {
			if (activity != null) {
				// the section is no longer in the user's list
				activity.finish();
			}
		}

		resumeTime = SystemClock.elapsedRealtime();
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void onItemClick(View itemView) {
		if (!Connectivity.instance.isConnected()) {
			MessageToast.showWarning((FlipboardActivity) getActivity(), getString(StringIds.no_network));
		}
		else if (!FlipboardManager.instance.hasUpdateAvailable() && !FlipboardManager.instance.isUpdateOptional()) {
			FeedItem item = (FeedItem) itemView.getTag();
			// A view without an item tag aborts with a message giving the page, position and group
			// to trace the layout.
			if (item == null) {
				int index = -1;
				int total = -1;
				Group group = null;
				if (scrollView != null) {
					index = scrollView.getCurrentPage();
					total = scrollView.getPageTotal();
					group = (Group) groups.get(index);
				}
				throw new RuntimeException(Strings.format("Item is null. View is of %s on page %d/%d on pos %dx%d in section %s. There are %d groups, group on that page: %s",
						itemView.getClass(), index, total, itemView.getLeft(), itemView.getTop(), section.getTitle(), groups.size(), group));
			}

			Intent intent;
			// On tablets every item id across all groups is passed in group order so the detail
			// screen can page through the whole section.
			if (FlipboardApplication.instance.isTablet()) {
				intent = new Intent(getActivity(), DetailTabletActivity.class);
				ArrayList itemIDSList = new ArrayList();
				int pageGroupIndex = 0;
				for (Group group : (List<Group>) groups) {
					for (FeedItem groupItem : group.items) {
						// Albums add only as many sub-item ids as the album view on the page at
						// the group's index shows, capped by the album's item count.
						if (groupItem.type.equals("album")) {
							FlipContainer flipView = getFlipView();
							if (flipView != null) {
								SectionPageView pageView = (SectionPageView)flipView.getPageView(pageGroupIndex);
								if (pageView != null) {
									int albumIndex = group.items.indexOf(groupItem);
									View child = albumIndex < pageView.views.size() ? pageView.views.get(albumIndex) : null;
									if (child instanceof AlbumItemTablet) {
										int albumVisibleItemCount = ((AlbumItemTablet)child).getAlbum().getVisibleCount();
										albumVisibleItemCount = Math.min(albumVisibleItemCount, groupItem.albumItems.size());
										for (int j = 0; j < albumVisibleItemCount; j++) {
											itemIDSList.add(groupItem.albumItems.get(j).id);
										}
									}
								}
							}
						}
						else if (groupItem.id != null) {
							itemIDSList.add(groupItem.id);
						}
						else if (groupItem.children != null){
							for (FeedItem child : groupItem.children) {
								itemIDSList.add(child.id);
							}
						}
					}
					pageGroupIndex++;
				}

				String[] itemIDsArray = new String[itemIDSList.size()];
				itemIDSList.toArray(itemIDsArray);
				intent.putExtra("extra_item_ids", itemIDsArray);
			}
			else {
				intent = new Intent(getActivity(), DetailActivity.class);
			}
			startDetailActivity(intent, item, itemView);
		}
	}

	/**
	 * Request code 20034 lets onActivityResult find the item the reader returns from.
	 */
	private void startDetailActivity(Intent intent, FeedItem item, View itemView) {
		intent.putExtra("sid", section.getSectionIdAlias());
		intent.putExtra("extra_current_item", item.id);
		// With a source view on newer platform versions, the detail screen scales up from the
		// view's bounds.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && itemView != null) {
			final int[] xy = new int[2];
			itemView.getLocationInWindow(xy);
			Bundle bundle = ActivityOptions.makeScaleUpAnimation(itemView, 0, 0, itemView.getWidth(), itemView.getHeight()).toBundle();
			getActivity().startActivityForResult(intent, 20034, bundle);
		}
		else {
			getActivity().startActivityForResult(intent, 20034);
		}
	}

	private boolean markReadOnFlip;
	/**
	 * For each item view on the page, every playable unread item becomes the manager's current
	 * item while a refresh task is posted for it, then the current item is cleared to null.
	 */
	public void onPageShown(int viewIndex) {
		if (!isSpecialSection) {
			return;
		}

		if (viewIndex >= 0 && groups != null && viewIndex < groups.size()) {
			View theView = scrollView.getPageView(viewIndex);
			if (theView != null) {
				List itemCallbacksList = new ArrayList();
				SectionGroup.collectItems(theView, itemCallbacksList);
				for (Object aItemCallbacksList : itemCallbacksList) {
					final ItemCallbacks itemCallbacks = (ItemCallbacks) aItemCallbacksList;
					FeedItem item = itemCallbacks.getItem();
					if (item.playable && !item.read) {
						FlipboardManager.instance.setCurrentItem(item);
						flipboardManager.runOnMainThread(new AdViewRefreshTask(this, itemCallbacks));
					}
				}
			}
		}

		FlipboardManager.instance.setCurrentItem(null);
	}

	/**
	 * Must run on the UI thread; when a build is already running, the call is dropped rather than
	 * queued.
	 */
	void buildMoreGroups() {
		assertUiThread();
		if (creatingPages.compareAndSet(false, true)) {
			final ArrayList othersToGroup = new ArrayList(regularItems);
			// New groups go after the existing ones, and the task gets snapshots of the items,
			// groups and orientation.
			int afterIndex = groups.size();
			final ArrayList startingGroups = new ArrayList(groups);
			int orientation = getResources().getConfiguration().orientation;
			FlipboardManager.instance.postToUi(new GroupLoadTask(this, afterIndex, othersToGroup, startingGroups, orientation));
		}
	}

	/**
	 * Null before the view exists or after it is destroyed.
	 */
	FlipContainer getFlipView() {
		ViewGroup container = (ViewGroup) getView();
		return container != null ? (FlipContainer) container.getChildAt(0) : null;
	}

	/**
	 * Takes featured items off the front, discarding those lacking a source hash or key, until one
	 * has both; that one is moved into the list and the rest stay queued.
	 */
	static void placeFirstItemInGroups(LinkedList featuredItems, List groups) {
		while (featuredItems.size() > 0) {
			FeedItem firstItem = (FeedItem) featuredItems.removeFirst();
			if (firstItem.getSourceHash() == null || firstItem.sourceKey == null) {
				continue;
			}

			// remove any items from the same source
			for (int count = groups.size() - 1; count >= 0; count--) {
				FeedItem regularItem = (FeedItem) groups.get(count);
				if (firstItem.sourceKey.equals(regularItem.sourceKey)) {
					groups.remove(count);
				}
			}

			// The item lands second, or first when at most one item is left, e.g. [A,B,C] with B
			// from the same source becomes [A,C] and then [A,F,C].
			groups.add((groups.size() > 1) ? 1 : 0, firstItem);
			break;
		}
	}

	/**
	 * Throws when called off the main looper's thread.
	 */
	static void assertUiThread() {
		final Looper mainLooper = Looper.getMainLooper();
		final Thread currentThread = Thread.currentThread();
		if (mainLooper.getThread() != currentThread) {
			throw new RuntimeException("Only the UI thread is allowed to touch views");
		}
	}

	// volume keys flip pages
	public boolean handleVolumeKey(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			ViewGroup container = (ViewGroup) getView();
			if (container == null) {
				return false;
			}
			AbstractFlipView flipView = getFlipView();
			switch (event.getKeyCode()) {
				case KeyEvent.KEYCODE_VOLUME_DOWN:
					flipView.flipPrevious();
					return true;
				case KeyEvent.KEYCODE_VOLUME_UP:
					flipView.flipNext();
					return true;
				default:
					return false;
			}
		}
		else if (event.getAction() == KeyEvent.ACTION_UP) {
			return event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN
					|| event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP;
		}
		else {
			return false;
		}
	}

	@Override
	public void onPageSelected(int position) {
		ViewGroup container = (ViewGroup) getView();
		if (container != null) {
			SectionGroup flipView = (SectionGroup) container.getChildAt(0);
			flipView.setCurrentViewIndex(position);
		}
	}

	@Override
	public void onRefresh() {
		FlipContainer flipView = getFlipView();
		if (flipView != null) {
			scrubber.setProgress(flipView.getCurrentPage());
			currentViewIndex = flipView.getCurrentPage();
			flipView.refreshPages();

			// Is close enough to end?
			if (flipView.getCurrentPage() >= flipView.getPageTotal() - 5) {
				buildMoreGroups();
			}
		}
	}

	public void onLeftScrubberLabelClicked(View view) {
		FlipContainer flipView = getFlipView();
		if (flipView != null) {
			flipView.goToFirstPage();
			final SectionScrubber theScrubber = scrubber;
			if (theScrubber != null) {
				// The scrubber reset is posted to the renderer so it runs after the jump is
				// queued; onRightScrubberLabelClicked does the same with the page count
				// goGoLastPage returns.
				flipView.getRenderer().post(new ResetScrubberTask(this, theScrubber));
			}
		}
	}

	public void onRightScrubberLabelClicked(View view) {
		FlipContainer flipView = getFlipView();
		if (flipView != null) {
			int pageCount = flipView.goToLastPage();
			final SectionScrubber theScrubber = scrubber;
			if (theScrubber != null) {
				flipView.getRenderer().post(new SetScrubberTask(this, theScrubber, pageCount));
			}
		}
	}

	/**
	 * Picks the best-scoring template for the front of items and removes the items it used;
	 * returns null for an empty list, or when nothing fits and useAdAsBack is false.
	 */
	Group createGroupFromItems(List items, List groups, boolean useAdAsBack) {
		if(items.isEmpty()) {
			return null;
		} else {
			Group result = null;

			boolean isPortrait = FlipboardApplication.instance.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
			List templates = new ArrayList();

			// isFirstPage is true when the section has no service or the service is the one string
			// compared here; such sections never use the backup template in the regular choice.
			boolean isFirstPage = section.getService() == null || section.getService().equals("nytimes");
			for (AlbumTemplate template : (List<AlbumTemplate>) FlipboardApplication.instance.sectionLayouts) {
				if (template.hidden) {
					continue;
				}
				// This test reads the fragment's own groups field, while the groups parameter, the
				// history passed in, drives spacing and penalties below.
				if (this.groups.isEmpty()) {
					// While no group exists yet, a template stays only if it allows any position,
					// or it requires the first page while isFirstPage is false.
					if (!(template.requiresFirst && !isFirstPage) && !template.allowAnywhere) {
						continue;
					}
				}
				if (isFirstPage && template == getBackupAdGroup()) {
					continue;
				}

				templates.add(template);
			}

			// Enumerated sections skip scoring and always use one fixed named layout.
			if (section.getInfo().enumerated) {
				AlbumTemplate template = FlipboardApplication.instance.getSectionLayout("NYTMostEmailed");
				result = new Group(section, template, items, isPortrait);
			}
			else {
				int[] previousPenalty = { 2000, 1100, 700, 400, 10 };
				for (Object template1 : templates) {
					AlbumTemplate template = (AlbumTemplate) template1;
					if (template.getMinItems() > items.size()) {
						continue;
					}

					if (template.spacing > 0) {
						// Spacing sets how many recent groups may not reuse the template, e.g.
						// spacing 0.25 gives 4, so with 10 groups indices 9, 8 and 7 are checked;
						// the count is capped at the last group index.
						int minPreviousIndex = (int)Math.ceil(1/template.spacing);
						minPreviousIndex = Math.min(minPreviousIndex, groups.size()-1);
						boolean recentlyUsed = false;
						for (int j = groups.size() - 1; j > groups.size() - minPreviousIndex; j--) {
							if (((Group) groups.get(j)).template == template) {
								recentlyUsed = true;
								break;
							}
						}

						if (recentlyUsed) {
							continue;
						}
					}

					Group group = new Group(section, template, items, isPortrait);
					int locationInGroup = groups.size();
					// Each shared tag with one of the previous four groups costs the penalty for
					// that distance divided by the template's tag count, e.g. 2 tags sharing one
					// with the last group costs 1100/2 = 550; distance starts at 1, so the first
					// entry is never used.
					for (int k = groups.size() - 1; k >= 0; k--) {
						Group previousGroup = (Group) groups.get(k);
						locationInGroup = groups.size() - k;
						if (locationInGroup == previousPenalty.length) {
							break;
						}
						for (String currentTag : template.tags) {
							for (String previousTag : previousGroup.template.tags) {
								if (currentTag.equals(previousTag)) {
									group.score -= previousPenalty[locationInGroup] / template.tags.size();
								}
							}
						}
					}

					// Highest score wins, and a tie keeps the earlier template.
					if (result == null || result.score < group.score) {
						result = group;
					}
				}

				// a leading album gets the backup template unless a regular group scores at least as well
				FeedItem firstItem = (FeedItem) items.get(0);
				if (firstItem.type.equals("album")) {
					Group group = new Group(section, getBackupAdGroup(), firstItem);
					if (result == null || result.score < group.score) {
						result = group;
					}
				}
			}

			if (result == null) {
				// The backup group consumes only the first item.
				result = useAdAsBack ? new Group(section, getBackupAdGroup(), (FeedItem) items.remove(0)) : null;
			}
			// remove all items used from the source list
			else {
				for (FeedItem item : result.items) {
					// For a "list" item its children are removed from the source list rather than
					// the item itself.
					if ("list".equals(item.type)) {
						items.removeAll(item.children);
					}
					else {
						items.remove(item);
					}
				}

				if (templateLogger.isEnabled()) {
					int width = AndroidUtil.getDisplayWidth();
					int height = AndroidUtil.getDisplayHeight();
					List tiles = result.template.getTiles(isPortrait);
					for (int i = 0; i < result.items.size(); i++) {
						StringBuilder scoreDescription = new StringBuilder();
						FeedItem item = result.items.get(i);
						int score = Group.scoreItem(width, height, (AlbumTile) tiles.get(i), item, isPortrait);
					}
				}
			}
			return result;
		}
	}

	/**
	 * Builds one item view per group item from the template's tile for the current orientation;
	 * returns null when an unknown-type item has no children.
	 */
	SectionPageView createGroupView(Context context, Group group) {
		SectionPageView pageView = new SectionPageView(context, group);
		boolean compact = false;
		// All-image groups get the compact layout and all-video groups lose the header; the
		// background follows compact.
		if (group.allItemsOfType("image")) {
			pageView.setCompact();
			compact = true;
		}
		else if (group.allItemsOfType("video")) {
			pageView.setNoHeader();
		}

		pageView.applyBackground(compact);

		int orientation = FlipboardApplication.instance.getResources().getConfiguration().orientation;
		boolean portrait = orientation == Configuration.ORIENTATION_PORTRAIT;
		for (int i = 0; i < group.items.size(); i++) {
			FeedItem item = group.items.get(i);
			String type = item.type;
			// Any other type is shown as a status card of its first child.
			if (!(type.equals("status") || type.equals("post") || type.equals("image") || type.equals("video") || type.equals("album") || type.equals("audio") || type.equals("list"))) {
				type = "status";
				if (item.children == null || item.children.size() <= 0) {
					return null;
				}
				item = item.children.get(0);
			}

			// template and item -> card
			AlbumTile tile = group.template.getTiles(portrait).get(i);
			View view = null;
			// Cropping is allowed when the tile permits it in the current orientation; full-bleed
			// posts, images and videos then set firstPage.
			boolean allowCrop = portrait && tile.portraitAllowed || !portrait && tile.landscapeAllowed;
			if (type.equals("status")) {
				view = View.inflate(context, LayoutRes.status_item_tablet, null);
				pageView.addItemView((StatusItemTablet)view);
			}
			else if (type.equals("post")) {
				if (section.getInfo().enumerated) {
					view = View.inflate(context, LayoutRes.post_item_tablet_enumerated, null);
					pageView.addItemView((PostItemTabletEnumerated)view);
					((PostItemTabletEnumerated)view).setNumber(i+1);
				}
				else {
					view = View.inflate(context, LayoutRes.post_item_tablet, null);
					if (allowCrop && item.isCroppable(tile.getCropWidth(portrait), tile.getCropHeight(portrait))) {
						((PostItemTablet)view).setFullBleed();
						pageView.firstPage = true;
					}
					pageView.addItemView((PostItemTablet)view);
				}
			}
			else if (type.equals("image")) {
				view = View.inflate(context, LayoutRes.image_item_tablet, null);
				pageView.addItemView((ImageItemTablet)view);
				if (allowCrop) {
					pageView.firstPage = true;
				}
			}
			else if (type.equals("album")) {
				view = View.inflate(context, LayoutRes.album_item_tablet, null);
				pageView.addItemView((AlbumItemTablet)view);
				// A lone album is aligned to the top.
				if (i == 0 && group.items.size() == 1) {
					pageView.alignTop = true;
				}
			}
			else if (type.equals("video")) {
				view = View.inflate(context, VideoItemTablet.layoutId, null);
				pageView.addItemView((VideoItemTablet)view);
				if (allowCrop) {
					pageView.firstPage = true;
				}
			}
			else if (type.equals("audio")) {
				view = View.inflate(context, AudioItemTablet.layoutId, null);
				pageView.addItemView((AudioItemTablet)view);
			}
			else if (type.equals("list")) {
				view = View.inflate(context, LayoutRes.list_item_tablet, null);
				pageView.addItemView((ListItemTablet)view);
			}

			// Once filtering is on, a view whose item the section now skips has its content
			// replaced with the filtered-item layout.
			if (isFiltered && view != null && section.shouldSkip(item)) {
				((ViewGroup)view).removeAllViews();
				View.inflate(view.getContext(), LayoutRes.filtered_item, (ViewGroup)view);
			}
		}
		return pageView;
	}

	/**
	 * Returns false in every case, after handling the chosen menu item.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		final ViewGroup container = (ViewGroup) getView();
		final SectionGroup sectionGroup = (SectionGroup) container.getChildAt(0);
		if (item.getItemId() == AppIds.menu_first_page) {
			sectionGroup.goToFirstPage();
		}
		else if (item.getItemId() == AppIds.menu_content_drawer) {
			ContentDrawerActivity.openContentDrawer((FlipboardActivity) getActivity());
		}
		else if (item.getItemId() == AppIds.menu_add_section) {
			MessageToast.showMessage((FlipboardActivity)getActivity(), getResources().getString(StringIds.section_added_message));
			// The added message is shown even when the section already has an id, but only a
			// section without an id is added and the pages refreshed.
			if (!section.hasId()) {
				flipboardManager.getUser().addSection(section, true);
				sectionGroup.refreshPages();
			}
			Analytics.instance.logEvent("sectionAddButtonTapped");
		}
		else if (item.getItemId() == AppIds.menu_compose) {
			Intent intent = new Intent(getActivity(), ComposeActivity.class);
			startActivity(intent);
		}
		else if (item.getItemId() == AppIds.menu_cart) {
			// Each cart tap is counted for the usage event before the cart URL opens.
			viewCartCount++;
			String buyUrl = section.getMeta().cartUrl;
			if (buyUrl != null) {
				AndroidUtil.openUrl(getActivity(), buyUrl);
			}
		}
		else if (item.getItemId() == AppIds.menu_section_settings) {
			SectionSettingsDialog dialog = new SectionSettingsDialog((FlipboardActivity) getActivity(), Collections.singletonList(section));
			dialog.show();
		}
		return false;
	}

	public void onSubsectionClicked(final View titleButton) {
		Intent intent = new Intent(getActivity(), SubsectionActivity.class);
		intent.putExtra(SubsectionActivity.serviceNameExtra, section.getService());
		intent.putExtra(SubsectionActivity.sectionIdExtra, section.getSectionIdAlias());
		// Request code 20023; the pressed background set below is cleared in onActivityResult.
		startActivityForResult(intent, 20023);

		getActivity().overridePendingTransition(AnimRes.subsection_enter, 0);
		String tag = (String) titleButton.getTag();
		if (tag != null && tag.equalsIgnoreCase("use_white_icons")) {
			titleButton.setBackgroundResource(ColorRes.title_button_pressed_white);
		}
		else {
			titleButton.setBackgroundResource(ColorRes.title_button_pressed);
		}
		sectionTitleButton = titleButton;
		Analytics.instance.logEvent("sectionTitleButtonTapped");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 20023 && sectionTitleButton != null) {
			sectionTitleButton.setBackgroundDrawable(null);
		}
		if (data != null) {
			if (requestCode == 20023) {
				if (resultCode == Activity.RESULT_OK) {
					final String targetSectionId = data.getStringExtra("sid");
					// The host activity switches only when another section was picked.
					if (!section.matchesId(targetSectionId)) {
						SectionTabletActivity activity = (SectionTabletActivity) getActivity();
						activity.prepareForSection();
						activity.showSection(targetSectionId);
					}
				}
			}
			else if (requestCode == 20034) {
				String requestedItemId = data.getStringExtra("extra_result_item_id");
				boolean foundItem = false;
				int targetIndex = -1;
				// Groups are searched in order, matching album sub-items, children of id-less
				// items, or the item's own id; the loops stop at the first match, so targetIndex
				// is that group's index.
				for (int i = 0; i < groups.size() && !foundItem; i++) {
					Group grp = (Group) groups.get(i);
					List items = grp.items;
					for (int j = 0; j < items.size() && !foundItem; j++) {
						FeedItem groupItem = (FeedItem) items.get(j);
						String id = groupItem.id;
						if (groupItem.type.equals("album")) {
							for (int k = 0; k < groupItem.albumItems.size() && !foundItem; k++) {
								FeedItem subItem = groupItem.albumItems.get(k);
								foundItem = subItem.id.equals(requestedItemId);
							}
						}
						else if (id == null) {
							if (groupItem.children != null && !groupItem.children.isEmpty()) {
								for (int j1 = 0; j1 < groupItem.children.size() && !foundItem; j1++) {
									foundItem = groupItem.children.get(j1).id.equals(requestedItemId);
								}
							}
						}
						else {
							foundItem = id.equals(requestedItemId);
						}
					}

					if (!foundItem) {
						targetIndex = -1;
					}
					else {
						targetIndex = i;
					}
				}

				if (targetIndex >= 0) {
					currentViewIndex = targetIndex;
					FlipContainer flipView = getFlipView();
					if (scrollView != null) {
						flipView.setCurrentViewIndex(targetIndex);
						if (scrubber != null) {
							scrubber.setProgress(targetIndex);
						}
					}
				}
			}
			if (data != null) {
				Bundle extras = data.getExtras();
				int detailsFlips = 0;
				if (extras != null) {
					detailsFlips = extras.getInt("usage_intent_extra_flipcount", 0);
					detailActiveTime += extras.getLong("extra_result_active_time", 0);
				}
				totalFlipCount += detailsFlips;
			}
		}
	}

	/**
	 * Rebuilds the container's item views around the given id and turns on filtering, so views
	 * built afterwards hide skipped items.
	 */
	public void scrollToItemId(String lastItemId) {
		ViewGroup container = (ViewGroup) getView();
		SectionGroup flipView = (SectionGroup) container.getChildAt(0);
		flipView.reinflateItems(lastItemId);
		isFiltered = true;
	}

	public void subscribeAudio() {
		// Registers at most one audio listener; onDestroy removes it.
		if (audioService != null && audioListener == null) {
			audioService.addObserver(audioListener = new AudioStateListener(this));
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		FlipContainer flipView = getFlipView();
		// No item menu while an update is pending, the view is gone, or a flip is in progress.
		if (flipboardManager.hasUpdateAvailable() || flipView == null || flipView.getActiveFlipCount() > 0) {
			return;
		}

		if (v instanceof ItemCallbacks) {
			((FlipboardActivity) getActivity()).showItemMenu(section, ((ItemCallbacks)v).getItem());
		}
	}

	public void updateAudioIcon() {
		if (scrubber != null) {
			scrubber.updateAudioIcon();
		}
	}

	void subscribePages() {
		// Subscribes only while pendingAds is null.
		if (pendingAds == null) {
			pageService.addObserver(pageListener = new AdEventListener(this));
		}
	}

	private void requestAds(int firstPage, int lastPage) {
		// Needs a ready ad manager and no outstanding request; the page range and last scroll
		// offsets go with it.
		if (!adRequestPending && pageService != null && pageService.isReady()) {
			pageService.chooseSectionAdSlots(section, firstPage, lastPage, lastScrollX, lastScrollY, getActivity());
			adRequestPending = true;
		}
	}

	// request the next batch of ads once the pages come close to the last ad
	private void requestMoreAdsIfNeeded(int page) {
		// For example, lastAdPageIndex 40 and page 25 give 40 <= 40, so pages 41 to 70 are
		// requested.
		if (adsLoaded && !adRequestPending && page + 15 >= lastAdPageIndex) {
			requestAds(lastAdPageIndex + 1, lastAdPageIndex + 30);
		}
	}

	/**
	 * Looked up once and cached.
	 */
	final AlbumTemplate getBackupAdGroup() {
		if (backupTemplate == null) {
			backupTemplate = FlipboardApplication.instance.getSectionLayout("Backup");
		}
		return backupTemplate;
	}

	@Override
	public FLActionBar getActionBar() {
		FlipContainer flipView = getFlipView();
		// The action bar is looked up inside the page view at currentViewIndex.
		return flipView != null ? (FLActionBar) flipView.getChildAt(currentViewIndex).findViewById(AppIds.action_bar) : null;
	}

	// removes and returns the pending ads whose page falls within the given range
	List takePendingAds(int start, int end) {
		ArrayList ads = null;
		if (pendingAds != null) {
			if (pendingAds.size() != 0) {
				Iterator iterator = pendingAds.entrySet().iterator();
				while (iterator.hasNext()) {
					Map.Entry entry = (Map.Entry) iterator.next();
					int pageIndex = (Integer) entry.getKey();
					// Each ad taken widens end by one, e.g. end 10 with ads at 10 and 11 takes 10,
					// raises end to 11, and so takes 11; iteration stops at the first key past
					// end.
					if (pageIndex >= 0 && pageIndex <= end) {
						if (ads == null) {
							ads = new ArrayList();
						}
						ads.add(entry.getValue());
						iterator.remove();
						end++;
					}
					if (pageIndex > end) {
						break;
					}
				}
				// After taking, more ads are requested if end is within reach of the last ad page.
				requestMoreAdsIfNeeded(end);
				return ads;
			}
			requestMoreAdsIfNeeded(end);
		}
		return ads;
	}

	void insertAdPages(List ads) {
		// While another build runs, the ads wait in pendingAds by page and are not shown now.
		if (!creatingPages.compareAndSet(false, true)) {
			Log.main.warning("someone was already creating pages, we can't insert ad pages at this time");
			for (AdSlotImages ad : (List<AdSlotImages>) ads) {
				if (ad != null) {
					pendingAds.put(ad.getPage(), ad);
					lastAdPageIndex = ad.getPage();
				}
			}
		}
		else {
			// Ads up to the current page count fit; each page added raises the count so a later ad
			// can target the new tail.
			int pageCount = scrollView.getViews().size();
			List adGroups = new ArrayList();
			List adPages = new ArrayList();
			int orientation = getResources().getConfiguration().orientation;
			for (AdSlotImages ad : (List<AdSlotImages>) ads) {
				if (ad != null && ad.getPage() >= 0) {
					if (ad.getPage() <= pageCount) {
						FeedItem adItem = new FeedItem();
						adItem.type = "image";
						adItem.service = section.getService();
						adItem.adTarget = ad.getTarget();
						// the names the ad view reads
						adItem.portraitImage = ad.getAsset(1);
						adItem.landscapeImage = ad.getAsset(2);
						adItem.portraitHitRect = ad.getBounds(1);
						adItem.landscapeHitRect = ad.getBounds(2);
						adItem.clickUrl = ad.getLink(orientation);
						// Every fitting ad gets a group, but only an ad with artwork for the
						// orientation gets a static page.
						Group.AdGroup group = new Group.AdGroup(section, getBackupAdGroup(), adItem, ad);
						adGroups.add(group);
						if (ad.hasAsset(orientation)) {
							StaticSectionPage page = new StaticSectionPage(getActivity(), group, ad);
							AdImageItemTablet adView = (AdImageItemTablet) View.inflate(getActivity(), LayoutRes.ad_image_item_tablet, null);
							adView.setAdListener(ad);
							page.addItemView(adView);
							page.firstPage = true;
							adPages.add(page);
							pageCount++;
						}
					}
					else {
						// Ads beyond the pages built so far wait in pendingAds under their page
						// index.
						pendingAds.put(ad.getPage(), ad);
					}
					lastAdPageIndex = ad.getPage();
				}
			}
			// Groups and pages are handed to the main thread together.
			flipboardManager.runOnMainThread(new AddSectionItemsTask(this, adGroups, adPages));
		}
	}

	// adds section items that came after the last known item
	void appendNewItems() {
		// If lastItem is null or not found, lastIndex stays -1 and every loaded item is taken,
		// e.g. loaded [a,b,c,d] with lastItem c takes only d.
		List items = section.getItemsLoaded();
		int lastIndex = -1;
		if (lastItem != null) {
			FeedItem last = lastItem;
			int index = 0;
			for (FeedItem item : (List<FeedItem>) items) {
				if (item.id.equals(last.id)) {
					lastIndex = index;
					break;
				}
				index++;
			}
		}
		if (lastIndex + 1 < items.size()) {
			for (FeedItem item : (List<FeedItem>) items.subList(lastIndex + 1, items.size())) {
				// The same skip and read filters as onCreate apply.
				if (!section.shouldSkip(item) && (!hideRead || !item.read)) {
					if (item.featured) {
						featuredItems.add(item);
					}
					else {
						regularItems.add(item);
					}
					if (item.openOnLaunch) {
						pendingDetailItem = item;
					}
				}
			}
			if (!regularItems.isEmpty()) {
				lastItem = (FeedItem) regularItems.get(regularItems.size() - 1);
			}
		}
	}

	void postPageUpdate(int start, int end) {
		// Nothing is posted once the manager is shutting down.
		if (!flipboardManager.isShuttingDown()) {
			flipboardManager.runOnMainThread(new RemoveItemsRangeTask(this, start, end));
		}
	}

	boolean isNearEnd() {
		assertUiThread();
		FlipContainer flipView = getFlipView();
		// True when fewer than five pages follow the current one, e.g. 10 pages at index 5 leaves
		// 4.
		return flipView != null && flipView.getPageTotal() - 1 - currentViewIndex < 5;
	}

	void requestAdsAfter(int lastPage) {
		// The ad manager is told of the section, ads are asked for from page 0 to 30 pages past
		// lastPage, and the section's ad targeting is recorded.
		pageService.sectionChanged(section);
		requestAds(0, lastPage + 30);
		adTargeting = section.getMeta().adTargeting;
	}

	// ---- ad slots from the page service (AdEventListener)

	/** The ad manager is ready: ads are asked for the pages there are, and the ones after. */
	static void onAdManagerLoaded(SectionFragment fragment, int firstPage) {
		fragment.adsLoaded = true;
		// Without a container, firstPage stands in for the page total.
		int lastPage = fragment.scrollView != null ? fragment.scrollView.getPageTotal() : firstPage;
		fragment.requestAdsAfter(lastPage);
	}

	static void clearAdSlots(SectionFragment fragment) {
		if (fragment.pendingAds != null) {
			fragment.pendingAds.clear();
		}
	}

	/** New slots: the ones that fit are made into pages, the rest wait by page index. */
	static void addAdSlots(SectionFragment fragment, List slots) {
		// Clears the request flag first so later page checks can ask for the next batch.
		fragment.adRequestPending = false;
		fragment.insertAdPages(slots);
	}

	/** Inserts the waiting ads whose page is already there. */
	static void loadPendingPages(SectionFragment fragment) {
		// Without a container nothing is inserted; otherwise waiting ads up to the page total are
		// taken and inserted.
		if (fragment.scrollView == null) {
			return;
		}
		List ads = fragment.takePendingAds(0, fragment.scrollView.getPageTotal());
		if (ads != null) {
			fragment.insertAdPages(ads);
		}
	}

	/** Asks again for the ads of every page shown so far. */
	static void reloadAds(SectionFragment fragment) {
		// The flag is cleared so an earlier request still marked pending cannot block this one.
		fragment.adRequestPending = false;
		int lastPage = fragment.scrollView != null ? fragment.scrollView.getPageTotal() : 0;
		fragment.requestAdsAfter(lastPage);
	}

	/** Drops the groups from start to end (inclusive) and their pages. UI thread only. */
	static void removeGroupsRange(SectionFragment fragment, int start, int end) {
		assertUiThread();
		if (fragment.groups == null) {
			return;
		}
		// Walks from the clamped end down to start so removals do not shift indices still to
		// visit, e.g. 10 groups with range 8 to 12 removes 9 then 8; a page is removed only where
		// one exists.
		for (int i = Math.min(end, fragment.groups.size() - 1); i >= start && i >= 0; i--) {
			fragment.groups.remove(i);
			if (fragment.scrollView != null && i < fragment.scrollView.getPageTotal()) {
				fragment.scrollView.removeFlippableAt(i);
			}
		}
		if (fragment.scrubber != null) {
			fragment.scrubber.setStepCount(fragment.groups.size());
		}
	}

	/** The ad format changed after the groups were dropped: the items are grouped again. */
	static void updateAdFormat(SectionFragment fragment, int lastPage) {
		// Clearing lastItem and both lists makes appendNewItems take every loaded item again
		// before regrouping and re-requesting ads.
		fragment.lastItem = null;
		fragment.regularItems.clear();
		fragment.featuredItems.clear();
		fragment.appendNewItems();
		fragment.buildMoreGroups();
		fragment.requestAdsAfter(lastPage);
	}

	/** The reader rests on the last group: more groups are built, or more items are fetched. */
	void maybeLoadMore(int page) {
		// Acts only when page is the last group index or beyond; waiting items are grouped first,
		// otherwise an unlocked section is refreshed with the busy indicator shown.
		if (groups == null || page < groups.size() - 1) {
			return;
		}
		if (!regularItems.isEmpty() || !featuredItems.isEmpty()) {
			buildMoreGroups();
		} else if (!section.isLocked()) {
			if (scrubber != null) {
				scrubber.setBusyVisible(true);
			}
			section.refreshNow(false);
		}
	}

	// ---- used by SectionTabletActivity

	/** Refreshes the item views showing the item. */
	public void refreshItem(String itemId) {
		// Every item view on every regular page whose item has this id is refreshed.
		if (scrollView == null || itemId == null) {
			return;
		}
		for (Object container : scrollView.getViews()) {
			View page = ((FlippingContainer) container).getContent();
			if (page instanceof SectionPageView && ((SectionPageView) page).views != null) {
				for (View itemView : ((SectionPageView) page).views) {
					if (itemView instanceof ItemCallbacks && ((ItemCallbacks) itemView).getItem() != null
							&& itemId.equals(((ItemCallbacks) itemView).getItem().id)) {
						((ItemCallbacks) itemView).refresh();
					}
				}
			}
		}
	}

	public void updateHeader() {
		refreshActionBar();
	}

	/** Takes in the items the section got since the last ones shown. */
	public void updateContent() {
		// Needs the lists and a view, so calls before onCreateView or after onDestroyView do
		// nothing.
		if (section != null && regularItems != null && getView() != null) {
			appendNewItems();
			buildMoreGroups();
		}
	}
}
