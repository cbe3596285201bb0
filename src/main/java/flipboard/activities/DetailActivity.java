/*
 * Shows one item full screen and records how it was used. With a section, onCreate picks the
 * detail view from the current item (magazine, image, RSS, video or web page); without one, it
 * reads intent extras for an image URL, raw HTML, a URL to open or an article to load. It then
 * fills a viewed UsageEvent, builds the action-bar menu and applies orientation, or finishes if no
 * view was chosen. finish hands the total active time back to the caller, including time that
 * nested activities report through onActivityResult, and onDestroy submits the event. Back
 * presses, volume keys, touch and trackball input are routed or swallowed depending on the view
 * type.
 */
package flipboard.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import flipboard.app.AnimRes;
import flipboard.app.AppIds;
import flipboard.app.DrawableRes;
import flipboard.app.FlipboardApplication;
import flipboard.app.StringIds;
import flipboard.gui.ActivitySummaryFormatter;
import flipboard.gui.actionbar.ActionMenu;
import flipboard.gui.actionbar.ActionMenuItem;
import flipboard.gui.flip.FlipmagWebPager;
import flipboard.gui.flip.PageBitmap;
import flipboard.gui.item.FlipmagDetailView;
import flipboard.gui.item.ImageDetailView;
import flipboard.gui.item.InflateableDetailView.DetailActionBar;
import flipboard.gui.item.RssDetailView;
import flipboard.gui.item.WebDetailView;
import flipboard.io.UsageEvent;
import flipboard.model.FeedItem;
import flipboard.model.ConfigService;
import flipboard.service.FlipboardManager;
import flipboard.util.AndroidUtil;
import flipboard.util.ItemUtil;
import flipboard.util.Log;
import flipboard.util.SocialHelper;
import flipboard.util.TextUtil;

public class DetailActivity extends FeedActivity {
    /**
     * Active time reported back by nested activities, summed in onActivityResult and added to the
     * total in finish.
     */
    long activeTimeMillis = 0;
	private boolean isEmbeddedWebview;
	/**
	 * Set only for magazine items opened from a section; it drives volume-key flips and
	 * getCurrentPage snapshots.
	 */
	private FlipmagWebPager flipController;
	public static final Log detailLog = Log.getLog("detail");

	DetailActionBar actionBar;
	ViewGroup detailView;

	private UsageEvent viewTracker;
	/**
	 * Read from the noTransition extra for section images; when true, opening and closing skip the
	 * image animation.
	 */
	private boolean noTransition;
	private boolean isFlipmag;
	private boolean isImage;
	/**
	 * Reloaded from preferences on each resume; a held volume key flips at most once per this many
	 * milliseconds.
	 */
	private int volumeFlipDelay;
	String detailImageUrl;
	private boolean volumeFlipEnabled;
	/**
	 * Time of the last volume flip, compared against volumeFlipDelay to throttle key repeats.
	 */
	private long lastVolumeFlipTime;
	/**
	 * Looked up from the current item's socialKey; it decides whether sharing is offered and which
	 * share label and icon are used.
	 */
	private ConfigService section2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (isFinishing()) {
			return;
		}
		viewTracker = new UsageEvent("viewed");
		int flipCount = 0;

		// With a section, a current item is required; without one, the activity finishes
		// immediately.
		if (this.section != null) {
			if (currentItem2 == null) {
				finish();
				return;
			}
			viewTracker.setItemId(this.currentItem2.itemId);
			section2 = FlipboardManager.instance.getConfigService(this.currentItem2.socialKey);
			if (currentItem2.commerce != null) {
				viewTracker.set("canAddToCart", Boolean.valueOf(true));
			}

			String itemType = this.currentItem2.type;
			String itemTypeValue = null;
			// Branch order matters: a magazine item is handled as a magazine even if its type is
			// image, and the RSS check comes before the video and web checks.
			if (this.currentItem2.magazine != null) {
				// Flipmag item
				isFlipmag = true;
				flipController = new FlipmagDetailView(this, currentItem2);
				detailView = flipController;
				itemTypeValue = itemType + "-magazine";
			} else if ("image".equals(itemType)) {
				isImage = true;
				swipeBackEnabled = false;
				detailView = new ImageDetailView(this, this.currentItem2);
				noTransition = getIntent().getBooleanExtra("noTransition", false);
				if (noTransition) {
					overridePendingTransition(0, 0);
				} else {
					overridePendingTransition(AnimRes.image_detail_enter, AnimRes.image_detail_exit);
				}
				itemTypeValue = "image";
			} else if (this.currentItem2.rssContent != null && this.currentItem2.rssUrl != null) {
				detailView = new RssDetailView(this, this.currentItem2);
				itemTypeValue = itemType + "-rss";
			} else if ("video".equals(itemType)) {
				// Video items get no detail view here, so detailView stays null and the activity
				// finishes further down, after an itemType such as video-<name> is recorded.
				itemTypeValue = itemType + "-" + ItemUtil.getVideoTypeName(ItemUtil.getVideoType(currentItem2));
			} else {
				detailView = new WebDetailView(this, this.currentItem2);
				isEmbeddedWebview = true;
				itemTypeValue = itemType + "-" + "embeddedWebview";
			}
			// 0 for magazines, whose flips the view counts and finish writes; 1 for every other
			// item.
			flipCount = isFlipmag ? 0 : 1;
			viewTracker.set("itemType", itemTypeValue != null ? itemTypeValue : itemType);
			viewTracker.set("sectionType", "feed");
			viewTracker.set("sectionIdentifier", this.section.getSectionId());
			viewTracker.set("sourceURL", this.currentItem2.sourceURL);
			viewTracker.set("partnerID", this.currentItem2.getAttachmentUrl());
			viewTracker.setItem(this.currentItem2);
		} else {
			// Without a section, the extras decide the view. The first matching key wins, so an
			// image URL beats HTML, which beats a URL to open, which beats an article to load.
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				if (extras.containsKey("detail_image_url")) {
					isImage = true;
					swipeBackEnabled = false;
					detailImageUrl = extras.getString("detail_image_url");
					detailView = new ImageDetailView(this, detailImageUrl);
				} else if (extras.containsKey("flipmag_show_html")) {
					detailView = new WebDetailView(this);
					isEmbeddedWebview = true;
					((WebDetailView) detailView).loadHtml(extras.getString("flipmag_show_html"));
				} else if (extras.containsKey("detail_open_url")) {
					WebDetailView webDetailView = new WebDetailView(this);
					isEmbeddedWebview = true;
					webDetailView.loadUrl(extras.getString("detail_open_url"), extras.getBoolean("use_wide_viewport", false));
					detailView = webDetailView;
					flipCount = 1;
					viewTracker.set("itemType", "web");
					viewTracker.set("sourceURL", extras.getString("detail_open_url"));
					viewTracker.setItem(this.currentItem2);
				} else if (extras.containsKey("flipmag_load_article")) {
					// The intent's data URI, when present, takes priority over the article extra.
					if (getIntent().getDataString() != null) {
						detailView = new FlipmagDetailView(this, null, getIntent().getDataString());
					} else {
						detailView = new FlipmagDetailView(this, null, extras.getString("flipmag_load_article"));
					}
					viewTracker.set("itemType", "data-magazine");
					viewTracker.set("sectionType", "data");
				}
			}
		}
		viewTracker.set("itemFlipCount", Integer.valueOf(flipCount));

		if (detailView == null) {
			finish();
		} else {
			// Magazine views are left out of window-level hardware acceleration; every other
			// detail view gets it.
			if (!isFlipmag) {
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
			}
			setContentView(detailView);
			actionBar = (DetailActionBar) findViewById(AppIds.action_bar);
			if (actionBar != null) {

				ActionMenu menu = actionBar.getActionMenu();
                // The item menus are built only when there is a current item; otherwise a bare
                // image URL gets a single share-image entry.
                if (currentItem2 != null) {
                    boolean whiteActionIcons = false;
                    if (currentItem2 != null) {
                        FeedItem rootItem = currentItem2.getRootItem();
						// Images sit on an inverted bar, so white icon variants are used for share
						// and copy-link.
						if (isImage) {
                            whiteActionIcons = true;
                            actionBar.setInverted(true);
                        }

                        // The share entry uses id 1, is checkable, and starts checked when the
                        // root item is already shared.
                        if (rootItem.canShare(section2)) {
                            ActionMenuItem shareMenuItem =  menu.addItem(Menu.NONE,
                                                                         1,
                                                                         0,
                                                                         TextUtil.capitalize(ActivitySummaryFormatter.getShareLabel(this, section2)),
			                                                             Menu.NONE);
                            shareMenuItem.setIconResource(AndroidUtil.getShareIconResource(section2, whiteActionIcons)).markCheckable()
                                         .setCheckedState(rootItem.isShared()).setEnabledState(true);
                            shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                            shareMenuItem.setClickListener(new SocialShareMenuListener(this, rootItem, menu));
                        }

                        // Status items get a copy-link entry with id 3.
                        if(SocialHelper.isStatus(rootItem)) {
	                        ActionMenuItem copyLinkMenuItem = menu.addItemFromTitleRes(3, StringIds.copy_link);
	                        copyLinkMenuItem.setIconResource(whiteActionIcons ? DrawableRes.ic_copy_link_white : DrawableRes.ic_copy_link)
			                .setClickListener(new CopyLinkMenuListener(this,rootItem)).setEnabledState(true)
			                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                        }

                        setupItemMenu(menu, currentItem2, section2, whiteActionIcons);
                    } 
                    if (isFlipmag) {
                        ActionMenuItem flipmag_overflow_action = menu.addItem(StringIds.flipmag_options);
                        flipmag_overflow_action.setIconResource(DrawableRes.ic_flipmag_options).setClickListener(new FlipmagMenuListener(this))
                                .setEnabledState(true).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                    }
                    // Two debug entries appear only in dev mode on magazine items.
                    if (flipboardManager.devMode && isFlipmag) {
                        menu.addItem(Menu.NONE, Menu.NONE, Menu.NONE, "Dump Flipmag Data")
                            .setClickListener(new FlipmagHideMenuListener(this)).setEnabledState(true)
                            .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                        menu.addItem(Menu.NONE, Menu.NONE, Menu.NONE, "Dump Flipmag HTML")
                            .setClickListener(new FlipmagShowMenuListener(this)).setEnabledState(true)
                            .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                    }
                    super.onCreateOptionsMenu(menu);
                } else if (detailImageUrl != null) {
                    menu.addItem(StringIds.share_image).setClickListener(new ShareMenuClickListener(this));
                }
				actionBar.setActionMenu(menu);
			}
			applyOrientation();
		}
	}

	@Override
	protected final String getProjectType() {
		// Magazine detail pages report AML as the project type; other items defer to the
		// superclass.
		return isFlipmag ? "AML" : super.getProjectType();
	}

	@Override
	protected final String getFlipmagPartnerId() {
		// Prefers the item's attachment URL, the same value logged as partnerID in onCreate;
		// currentItem2 must be non-null here.
		return currentItem2.getAttachmentUrl() != null ? currentItem2.getAttachmentUrl() : super.getFlipmagPartnerId();
	}

	@Override
	protected final void applyOrientation() {
		// Images follow the user's rotation setting instead of the superclass orientation.
		if (isImage) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
		} else {
			super.applyOrientation();
		}
	}

	@Override
	protected final void applyFullscreen() {
		boolean isLandscape;
		boolean fullscreenPrefEnabled;

		// Fullscreen applies when a phone is in landscape or the fullscreen preference is on; a
		// tablet in landscape with the preference off keeps the status bar.
		isLandscape = !FlipboardApplication.instance.isTablet() && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		fullscreenPrefEnabled = prefs.getBoolean("fullscreen", false);
		
		if (!isLandscape && !fullscreenPrefEnabled) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Rotation changes the landscape test in applyFullscreen, so it is reapplied on each
		// configuration change.
		applyFullscreen();
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// Copies each action-bar item into the context menu with the same group, id, order, title
		// and icon.
		for (MenuItem item : actionBar.getMenuItems()) {
			menu.add(item.getGroupId(), item.getItemId(), item.getOrder(), item.getTitle()).setIcon(item.getIcon());
		}
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	protected void onPause() {
		// The magazine view is paused before the superclass pause runs.
		if (isFlipmag) {
			((FlipmagDetailView) detailView).pause();
		}
		super.onPause();
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		if (viewTracker != null) {
			// activeTime comes from the superclass; the larger total built in finish goes to the
			// caller, not to this event.
			viewTracker.duration = activeTime;
			viewTracker.submit();
		}
	}

	@Override
	protected final void afterBackPressed() {
		// Closing an image uses the same animation pair as opening it, or none when noTransition
		// was set.
		if (isImage) {
			if (noTransition) {
				overridePendingTransition(0, 0);
			} else {
				overridePendingTransition(AnimRes.image_detail_enter, AnimRes.image_detail_exit);
			}
		} else {
			super.afterBackPressed();
		}
	}

	@Override
	public void onBackPressed() {
		boolean processed = false;
		// The web or image view gets the back press first; the activity goes back only when the
		// view reports it did not handle it.
		if (isEmbeddedWebview) {
			processed = ((WebDetailView) detailView).handleBackPress();
		} else if (isImage) {
			processed = ((ImageDetailView) detailView).handleBack();
		}

		if (!processed) {
			super.onBackPressed();
		}
	}

	@Override
	public void finish() {
		// pass back active time spent on this article
		Intent i = new Intent();

		if (detailView instanceof FlipmagDetailView) {
			FlipmagDetailView flipmagView = (FlipmagDetailView)detailView;
			// The view's flip count replaces the 0 set in onCreate: a count of 0 or less logs 1,
			// otherwise one is added, so 3 flips log 4.
			viewTracker.set("itemFlipCount", Integer.valueOf(flipmagView.flipCount <= 0 ? 1 : flipmagView.flipCount + 1));
			viewTracker.set("pageCount", Integer.valueOf(flipmagView.getPageTotal()));
			i.putExtra("usage_intent_extra_flipcount", flipmagView.flipCount);
		}

		// The total is the stored activeTime plus the time since the last resume plus nested time.
		// For example, 10000 + 2000 + 5000 gives 17000 ms. A resumeTime of 0 or less skips the
		// running span.
		long totalTime = activeTime;
		if (resumeTime > 0) {
			totalTime += System.currentTimeMillis() - resumeTime;
		}
		totalTime += activeTimeMillis;
		i.putExtra("extra_result_active_time", totalTime);
		// RESULT_FIRST_USER + 2 is result code 3, which the caller receives along with the
		// active-time extra.
		setResult(Activity.RESULT_FIRST_USER+2, i);
		super.finish();
	}

	@Override
	protected final String getAmlUrl() {
		// Falls back to the superclass when there is no item, no AML data or no AML URL.
		if (currentItem2 == null || currentItem2.aml == null || currentItem2.aml.url == null) {
			return super.getAmlUrl();
		}
		return currentItem2.aml.url;
	}

	@Override
	public boolean onSearchRequested() {
		// disable search in detail view
		return true;
	}

	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		// consume trackball events in detail view
		return true;
	}

	@Override
	public boolean dispatchTrackballEvent(MotionEvent ev) {
		// consume trackball events in detail view
		return true;
	}

	public void openSocialCard(View v) {
		FeedItem currentItem = currentItem2;
		FeedItem rootItem = currentItem2.getRootItem();
		SocialHelper.openSocialCard(currentItem, section, this);
	}

	public final UsageEvent getViewTracker() {
		return viewTracker;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Read on every resume, so preference changes apply on return; the delay defaults to 500
		// ms.
		volumeFlipEnabled = prefs.getBoolean("volume_button_flip", false);
		volumeFlipDelay = prefs.getInt("volume_flip_delay", 500);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Volume keys are intercepted only on magazine pages with volume flipping enabled; all
		// other keys and cases go to the superclass.
		if (isFlipmag && volumeFlipEnabled) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				switch (event.getKeyCode()) {
					case KeyEvent.KEYCODE_VOLUME_UP:
						// A first press always flips; a repeat within volumeFlipDelay of the last
						// flip is swallowed. With 500 ms, a repeat 300 ms after a flip is ignored
						// and one at 600 ms flips.
						if (System.currentTimeMillis() - lastVolumeFlipTime <= volumeFlipDelay && event.getRepeatCount() != 0) {
							return true;
						}
						flipController.flipPrevious();
						lastVolumeFlipTime = System.currentTimeMillis();
						return true;
					case KeyEvent.KEYCODE_VOLUME_DOWN:
						if (System.currentTimeMillis() - lastVolumeFlipTime <= volumeFlipDelay && event.getRepeatCount() != 0) {
							return true;
						}
						flipController.flipNext();
						lastVolumeFlipTime = System.currentTimeMillis();
						return true;
				}
			}
			// Releases of the volume keys are consumed too, so neither the press nor the release
			// reaches the superclass.
			if (event.getAction() == KeyEvent.ACTION_UP) {
				if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) {
					return true;
				}
			}
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (isEmbeddedWebview) {
			// Swipe-back is allowed only while the web view's scrollX is 0, that is, scrolled
			// fully to the left.
			swipeBackEnabled = ((WebDetailView) detailView).getWebView().getScrollX() == 0;
		}

		boolean handled = false;
		try {
			handled = super.dispatchTouchEvent(event);
		} catch (IllegalArgumentException e1) {
			Log.main.error(e1);
		}
		return handled;
	}

	@Override
	public void startActivity(Intent intent) {
		if (intent.getAction() != null && Intent.ACTION_VIEW.equals(intent.getAction()) &&
				intent.getCategories() != null && intent.getCategories().contains(Intent.CATEGORY_BROWSABLE) &&
				intent.getDataString() != null && intent.getDataString().contains("flipmag://")) {
			// flipmag:// links are not opened from here
		} else {
			super.startActivity(intent);
		}
	}

	@Override
	public final PageBitmap getCurrentPage() {
		// Magazine pages return a snapshot from the flip controller instead of the superclass
		// page.
		if (flipController != null) {
			return flipController.snapshotPage();
		}
		return super.getCurrentPage();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// add the active time reported back by a nested activity
		if (data != null) {
			Bundle extras = data.getExtras();
			if (extras != null) {
				// A missing extra counts as 0, and results from several nested activities add up.
				activeTimeMillis += extras.getLong("extra_result_active_time", 0L);
			}
		}
	}
}
